package com.cylazo.sdk.broadcastapi;

import android.content.Context;

import com.sec.android.app.ocr4.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DBInfoDefine
{
	/**
	 * Database id to the string resource of its language pair name; it has the same keys as the
	 * other three maps.
	 */
	private HashMap<Integer, Integer> mDictLangNameResMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, Integer> mCopyRight = new HashMap<Integer, Integer>();
	
	/**
	 * Database id to the numeric code of its source language, read by getSrcID and matched by
	 * getDBTypeID.
	 */
	private HashMap<Integer, Integer> mSrcID = new HashMap<Integer, Integer>();
	/**
	 * Database id to the numeric code of its destination language; together with mSrcID it forms
	 * the pair that getDBTypeID searches for.
	 */
	private HashMap<Integer, Integer> mDstID = new HashMap<Integer, Integer>();
	
	public DBInfoDefine()
	{
		/** must be clear
		 *  mDictLangNameResMap and  mCopyRight*/
		mDictLangNameResMap.clear();
		mCopyRight.clear();
		
		addDBInfo(256,		R.string.english_to_english,	R.string.CR_eng, 	0, 0);
		addDBInfo(2820,		R.string.english_to_korean,		R.string.CR_enko, 	0, 18);
		addDBInfo(2819,		R.string.korean_to_english,		R.string.CR_koen, 	18, 0);
		addDBInfo(2821,		R.string.korean_to_korean,		R.string.CR_kor, 	18, 18);
		
		addDBInfo(1794,		R.string.english_to_japanese,	R.string.CR_ENJP, 	0, 17);
		addDBInfo(1795,		R.string.japanese_to_english,	R.string.CR_ENJP, 	17, 0);
		
		addDBInfo(2817,		R.string.japanese_to_korean,	R.string.CR_jpKo, 	17, 18);
		addDBInfo(2816,		R.string.korean_to_japanese,	R.string.CR_koJp, 	18, 17);
	
		addDBInfo(3328,	R.string.korean_to_chinese_simp,R.string.CR_koCn, 	18, 3);
		addDBInfo(3329,	R.string.chinese_simp_to_korean,R.string.CR_cnKo, 	3, 18);
		
		addDBInfo(1303,	R.string.chinese_simp_to_english,	R.string.CR_CHN_SIMP, 	3, 0);
		addDBInfo(1302,	R.string.english_to_chinese_simp,	R.string.CR_CHN_SIMP, 	0, 3);
	
		addDBInfo(1309,	R.string.chinese_trad_to_english,	R.string.CR_CHN_TRAD, 	4, 0);
		addDBInfo(1308,	R.string.english_to_chinese_trad,	R.string.CR_CHN_TRAD, 	0, 4);				
		
		addDBInfo(268,		R.string.english_to_french,		R.string.CR_FRE, 	0, 10);
		addDBInfo(269,		R.string.french_to_english,		R.string.CR_FRE, 	10, 0);
		
		addDBInfo(270,		R.string.english_to_italian,	R.string.CR_ITA, 	0, 15);
		addDBInfo(271,		R.string.italian_to_english,	R.string.CR_ITA, 	15, 0);
		
		addDBInfo(264,		R.string.english_to_portuguese,	R.string.CR_POR, 	0, 23);
		addDBInfo(265,		R.string.portuguese_to_english,	R.string.CR_POR, 	23, 0);
		
		addDBInfo(278,		R.string.english_to_greek,		R.string.CR_GRE, 	0, 12);
		addDBInfo(279,		R.string.greek_to_english,		R.string.CR_GRE, 	12, 0);
		
		addDBInfo(280,		R.string.english_to_polish,		R.string.CR_POL, 	0, 22);
		addDBInfo(281,		R.string.polish_to_english,		R.string.CR_POL, 	22, 0);
				
		addDBInfo(289,		R.string.english_to_spanish,	R.string.CR_ESP, 	0, 26);
		addDBInfo(290,		R.string.spanish_to_english,	R.string.CR_ESP, 	26, 0);		
	
		addDBInfo(291,		R.string.english_to_deutsch,	R.string.CR_DEU, 	0, 11);
		addDBInfo(292,		R.string.deutsch_to_english,	R.string.CR_DEU, 	11, 0);
		
		addDBInfo(295,		R.string.english_to_arabic,	R.string.CR_enAr, 	0, 2);
		addDBInfo(296,		R.string.arabic_to_english,	R.string.CR_arEn, 	2, 0);
		
		addDBInfo(1307,	R.string.english_to_malay,	R.string.CR_enMa, 	0, 19);
		addDBInfo(1306,	R.string.malay_to_english,	R.string.CR_maEn, 	19, 0);	
	
		addDBInfo(512,		R.string.english_to_russian,	R.string.CR_ABBYY, 	0, 25);
		addDBInfo(513,		R.string.russian_to_english,	R.string.CR_ABBYY, 	25, 0);
		
		addDBInfo(516,		R.string.english_to_ukrainian,	R.string.CR_ABBYY, 	0, 31);
		addDBInfo(517,		R.string.ukrainian_to_english,	R.string.CR_ABBYY, 	31, 0);
		
		addDBInfo(2071,	R.string.english_to_turkisch,	R.string.CR_TUR, 	0, 30);
		addDBInfo(2070,	R.string.turkisch_to_english,	R.string.CR_TUR, 	30, 0);
		
		addDBInfo(2608,	R.string.english_to_nederlands,		R.string.CR_NDL, 	0, 8);
		addDBInfo(2609,	R.string.nederlands_to_english,		R.string.CR_NDL, 	8, 0);
		
		addDBInfo(2592,		R.string.english_to_sweden,	R.string.CR_SWE, 	0, 28);
		addDBInfo(2593,		R.string.sweden_to_english,	R.string.CR_SWE, 	28, 0);
		
		addDBInfo(2600,		R.string.english_to_norsk,	R.string.CR_NOR, 	0, 20);
		addDBInfo(2601,		R.string.norsk_to_english,	R.string.CR_NOR, 	20, 0);	
		
		addDBInfo(2596,		R.string.english_to_finnish,R.string.CR_FIN, 	0, 9);
		addDBInfo(2597,		R.string.finnish_to_english,R.string.CR_FIN, 	9, 0);
		
		addDBInfo(2602,	R.string.english_to_dansk,	R.string.CR_enDan, 	0, 7);
		addDBInfo(2603,	R.string.dansk_to_english,	R.string.CR_danEn, 	7, 0);
	
		addDBInfo(2579,	R.string.english_to_irish,	R.string.CR_GLE, 	0, 16);
		addDBInfo(2580,	R.string.irish_to_english,	R.string.CR_GLE, 	16, 0);
		
		addDBInfo(2562,	R.string.english_to_indonesia,	R.string.CR_IND, 	0, 14);
		addDBInfo(2563,	R.string.indonesia_to_english,	R.string.CR_IND, 	14, 0);
		
		addDBInfo(2588,	R.string.english_to_thai,	R.string.CR_THA, 	0, 29);
		addDBInfo(2589,	R.string.thai_to_english,	R.string.CR_THA, 	29, 0);
		
		addDBInfo(2564,	R.string.english_to_vietnamese,	R.string.CR_VIE, 	0, 33);
		addDBInfo(2565,	R.string.vietnamese_to_english,	R.string.CR_VIE, 	33, 0);
		
		addDBInfo(2569,	R.string.english_to_hindi,	R.string.CR_HIN, 	0, 13);
		addDBInfo(2570,	R.string.hindi_to_english,	R.string.CR_HIN, 	13, 0);
	}
	
	/**
	 * Writes the id into all four maps, so a repeated id replaces every earlier value for it.
	 * Because the method is public, rows can also be added or overwritten after construction.
	 */
	public void addDBInfo(int id, Integer dictlangresid, Integer copyrightresid, int src_id, int dst_id){
		mDictLangNameResMap.put(id, dictlangresid);
		mCopyRight.put(id, copyrightresid);		
		mSrcID.put(id, src_id);
		mDstID.put(id, dst_id);
	}
	
	/**
	 * An id missing from the map gives null, and unboxing that for getString throws
	 * NullPointerException; getCopyRight behaves the same way.
	 */
	public String getDictLangName(Context context, int db_id){
		return context.getResources().getString(mDictLangNameResMap.get(db_id));
	}
	public String getCopyRight(Context context, int db_id){
		return context.getResources().getString(mCopyRight.get(db_id));
	}
	
	public int getSrcID(Context context, int db_id){
		int id = -1;
		try{
			// For an unknown id, get returns null and unboxing it throws NullPointerException,
			// which the catch turns into -1. So getSrcID(context, 2820) gives 0, while an id such
			// as 9999 gives -1; getDstID follows the same path.
			id = mSrcID.get(db_id);
		}catch(NullPointerException e){
			return -1;//UNKNOWN
		}
		return id;
	}
	public int getDstID(Context context, int db_id){
		int id = -1;
		try{
			id = mDstID.get(db_id);
		}catch(NullPointerException e){
			return -1;//UNKNOWN
		}
		return id;
	}
	public int getDBTypeID(Context context, int src_id, int dst_id) {
		if(mSrcID == null || mDstID == null)
			return -1;
		// Walks the ids in HashMap order and returns the first one whose source and destination
		// both match; for example, source 0 and destination 18 returns 2820. If addDBInfo later
		// adds a second id with the same pair, which one is returned depends on that order. A pair
		// that no row has gives -1.
		Set<Integer> keySet = mSrcID.keySet();
		Iterator itr = keySet.iterator();
		int each_db_id;
		while(itr.hasNext()) {
			each_db_id = (Integer)itr.next();
			if(getSrcID(context, each_db_id) == src_id && getDstID(context, each_db_id) == dst_id) {
				return each_db_id;
			}
		}
		
		return -1;
	}
	
}
