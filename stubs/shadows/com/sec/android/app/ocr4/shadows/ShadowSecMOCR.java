/*
 * Keeps one recognition result in static fields under a single lock, so every SecMOCR instance
 * sees the latest result from any of them. MOCR_Recognize_Image and MOCR_Recognize_Preview return
 * -1 until MOCR_Init has returned 0. Each recognition first clears the previous words and special
 * words and deletes the previous temporary PNG, then rebuilds them and fills the ResultPage.
 * MOCR_LookupSpecialWord and MOCR_LookupWholeWord choose which list MOCR_GetLineIndexArray and
 * MOCR_GetBlockIndexArray describe; before either lookup, those two describe all words.
 */
package com.sec.android.app.ocr4.shadows;

import android.content.Context;
import android.util.Log;

import com.welrelio.ocr.SecMOCR;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the native text engine behind com.welrelio.ocr.SecMOCR (libINTSIGOCREngine3.so).
 * The image or the preview frame's luminance is written to a temporary PNG and handed to Debian's
 * tesseract (packages tesseract-ocr and tesseract-ocr-eng) with TSV output, which gives the words,
 * their boxes, confidences and their block and line numbers. URLs, e-mail addresses and phone
 * numbers are then found in each recognised line by their form; the words they cover are the
 * special words, all other words are the whole words, and the original words are all of them.
 * The engine reads nothing from its data folder (the IntsigOcrDB assets).
 */
@Implements(SecMOCR.class)
public class ShadowSecMOCR {
    private static final String TAG = "SecMOCR";
    private static final String TESSERACT = "tesseract";
    private static final long TESSERACT_TIMEOUT_SEC = 120;

    private static final int LOOKUP_NONE = 0;
    private static final int LOOKUP_SPECIAL = 1;
    private static final int LOOKUP_WHOLE = 2;

    /** Engine language id to tesseract language name. */
    private static final Map<Integer, String> TESS_LANG = new LinkedHashMap<Integer, String>();
    static {
        TESS_LANG.put(SecMOCR.MOCR_LANG_ENGLISH, "eng");
        TESS_LANG.put(SecMOCR.MOCR_LANG_AFRIKAANS, "afr");
        TESS_LANG.put(SecMOCR.MOCR_LANG_ALBANIAN, "sqi");
        TESS_LANG.put(SecMOCR.MOCR_LANG_BASQUE, "eus");
        TESS_LANG.put(SecMOCR.MOCR_LANG_BULGARIAN, "bul");
        TESS_LANG.put(SecMOCR.MOCR_LANG_CATALAN, "cat");
        TESS_LANG.put(SecMOCR.MOCR_LANG_CROATIAN, "hrv");
        TESS_LANG.put(SecMOCR.MOCR_LANG_CZECH, "ces");
        TESS_LANG.put(SecMOCR.MOCR_LANG_DANISH, "dan");
        TESS_LANG.put(SecMOCR.MOCR_LANG_DUTCH, "nld");
        TESS_LANG.put(SecMOCR.MOCR_LANG_ESTONIAN, "est");
        TESS_LANG.put(SecMOCR.MOCR_LANG_FINNISH, "fin");
        TESS_LANG.put(SecMOCR.MOCR_LANG_FRENCH, "fra");
        TESS_LANG.put(SecMOCR.MOCR_LANG_GERMAN, "deu");
        TESS_LANG.put(SecMOCR.MOCR_LANG_GREEK, "ell");
        TESS_LANG.put(SecMOCR.MOCR_LANG_HUNGARIAN, "hun");
        TESS_LANG.put(SecMOCR.MOCR_LANG_ICELANDIC, "isl");
        TESS_LANG.put(SecMOCR.MOCR_LANG_INDONESIAN, "ind");
        TESS_LANG.put(SecMOCR.MOCR_LANG_IRISH, "gle");
        TESS_LANG.put(SecMOCR.MOCR_LANG_ITALIAN, "ita");
        TESS_LANG.put(SecMOCR.MOCR_LANG_LATVIAN, "lav");
        TESS_LANG.put(SecMOCR.MOCR_LANG_LITHUANIAN, "lit");
        TESS_LANG.put(SecMOCR.MOCR_LANG_MACEDONIAN, "mkd");
        TESS_LANG.put(SecMOCR.MOCR_LANG_MALAY, "msa");
        TESS_LANG.put(SecMOCR.MOCR_LANG_NORWEGIANBOKMAL, "nor");
        TESS_LANG.put(SecMOCR.MOCR_LANG_POLISH, "pol");
        TESS_LANG.put(SecMOCR.MOCR_LANG_PORTUGUESE, "por");
        TESS_LANG.put(SecMOCR.MOCR_LANG_PORTUGUESEBRAZILIAN, "por");
        TESS_LANG.put(SecMOCR.MOCR_LANG_ROMANIAN, "ron");
        TESS_LANG.put(SecMOCR.MOCR_LANG_RUSSIAN, "rus");
        TESS_LANG.put(SecMOCR.MOCR_LANG_SERBIAN, "srp");
        TESS_LANG.put(SecMOCR.MOCR_LANG_SLOVAK, "slk");
        TESS_LANG.put(SecMOCR.MOCR_LANG_SLOVENIAN, "slv");
        TESS_LANG.put(SecMOCR.MOCR_LANG_SPANISH, "spa");
        TESS_LANG.put(SecMOCR.MOCR_LANG_SWEDISH, "swe");
        TESS_LANG.put(SecMOCR.MOCR_LANG_TURKISH, "tur");
        TESS_LANG.put(SecMOCR.MOCR_LANG_UKRAINIAN, "ukr");
        TESS_LANG.put(SecMOCR.MOCR_LANG_VIETNAMESE, "vie");
        TESS_LANG.put(SecMOCR.MOCR_LANG_CHINESE_SIMPLIFIED, "chi_sim");
        TESS_LANG.put(SecMOCR.MOCR_LANG_CHINESE_TRADITIONAL, "chi_tra");
        TESS_LANG.put(SecMOCR.MOCR_LANG_JAPANESE, "jpn");
        TESS_LANG.put(SecMOCR.MOCR_LANG_KOREAN, "kor");
    }

    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(?:\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}");
    private static final Pattern URL = Pattern.compile(
            "(?i)(?:https?://|www\\.)[^\\s]+"
            + "|\\b(?:[a-z0-9\\-]+\\.)+(?:com|net|org|edu|gov|info|biz|io|co|kr|uk|de|fr|jp|cn)(?:/[^\\s]*)?");
    private static final Pattern PHONE = Pattern.compile("\\+?\\(?\\d[\\d\\s().\\-/]{5,}\\d");

    /** One word of the last recognition, in page order. */
    private static class Word {
        String text;
        int[] rect = new int[4];
        int conf;
        int line;
        int block;
        int type = SecMOCR.AttrbStyle_NONE;
        boolean special;
    }

    /** A URL, e-mail address or phone number found in one line. */
    private static class Special {
        String text;
        int type;
        int[] rect;
        int line;
        int block;
    }

    private static final Object sLock = new Object();
    private static List<String> sInstalledLangs;
    private static String sTessLangs;
    private static int sFirstLangId = SecMOCR.MOCR_LANG_ENGLISH;
    private static String sDBPath;
    private static boolean sInitialized;

    private static List<Word> sWords = new ArrayList<Word>();
    private static List<Special> sSpecials = new ArrayList<Special>();
    private static int sLineCount;
    private static File sLastImage;
    private static int sLookup = LOOKUP_NONE;

    @Implementation
    protected static int MOCR_Init(int[] pRecogLanguageID, int recogMode, String strDBPath, boolean isTest,
            Context appContext) {
        synchronized (sLock) {
            List<String> installed = installedLanguages();
            if (installed == null) {
                Log.e(TAG, "MOCR_Init: tesseract can't be run");
                sInitialized = false;
                return -1;
            }
            StringBuilder langs = new StringBuilder();
            int firstId = -1;
            if (pRecogLanguageID != null) {
                for (int i = 0; i < pRecogLanguageID.length && pRecogLanguageID[i] != SecMOCR.MOCR_LANG_NOT_SELECTED; i++) {
                    String name = TESS_LANG.get(pRecogLanguageID[i]);
                    if (name == null || !installed.contains(name) || langs.indexOf(name) >= 0) {
                        continue;
                    }
                    if (langs.length() > 0) {
                        langs.append('+');
                    }
                    langs.append(name);
                    if (firstId < 0) {
                        firstId = pRecogLanguageID[i];
                    }
                }
            }
            // Selected languages without tesseract data fall back to English.
            if (langs.length() == 0) {
                if (!installed.contains("eng")) {
                    Log.e(TAG, "MOCR_Init: no language data for " + java.util.Arrays.toString(pRecogLanguageID));
                    sInitialized = false;
                    return -2;
                }
                langs.append("eng");
                firstId = SecMOCR.MOCR_LANG_ENGLISH;
            }
            sTessLangs = langs.toString();
            sFirstLangId = firstId;
            sDBPath = strDBPath;
            sInitialized = true;
            clearResult();
            Log.i(TAG, "MOCR_Init: languages " + sTessLangs + ", mode " + recogMode + ", db " + sDBPath);
            return 0;
        }
    }

    @Implementation
    protected void MOCR_Close() {
        synchronized (sLock) {
            sInitialized = false;
            clearResult();
        }
    }

    @Implementation
    protected static int MOCR_Recognize_Image(int[] ImgData, int nWidth, int nHeight, int nMargineLeft,
            int nMargineTop, int nMargineRight, int nMargineBottom, SecMOCR.ResultPage page) {
        if (ImgData == null || nWidth <= 0 || nHeight <= 0 || ImgData.length < nWidth * nHeight) {
            return -1;
        }
        int left = Math.max(0, nMargineLeft);
        int top = Math.max(0, nMargineTop);
        int right = Math.min(nWidth - 1, nMargineRight);
        int bottom = Math.min(nHeight - 1, nMargineBottom);
        if (right < left || bottom < top) {
            return -1;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            int offset = (top + y) * nWidth + left;
            for (int x = 0; x < w; x++) {
                row[x] = overWhite(ImgData[offset + x]);
            }
            image.setRGB(0, y, w, 1, row, 0, w);
        }
        return recognize(image, left, top, page);
    }

    @Implementation
    protected static int MOCR_Recognize_Preview(byte[] PrevData, int nWidth, int nHeight, int nMargineLeft,
            int nMargineTop, int nMargineRight, int nMargineBottom, SecMOCR.ResultPage page) {
        if (PrevData == null || nWidth <= 0 || nHeight <= 0 || PrevData.length < nWidth * nHeight) {
            return -1;
        }
        int left = Math.max(0, nMargineLeft);
        int top = Math.max(0, nMargineTop);
        int right = Math.min(nWidth - 1, nMargineRight);
        int bottom = Math.min(nHeight - 1, nMargineBottom);
        if (right < left || bottom < top) {
            return -1;
        }
        int w = right - left + 1;
        int h = bottom - top + 1;
        // The frame is NV21: its first width*height bytes are the luminance.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        byte[] row = new byte[w];
        for (int y = 0; y < h; y++) {
            System.arraycopy(PrevData, (top + y) * nWidth + left, row, 0, w);
            image.getRaster().setDataElements(0, y, w, 1, row);
        }
        return recognize(image, left, top, page);
    }

    @Implementation
    protected int MOCR_LookupSpecialWord() {
        synchronized (sLock) {
            sLookup = LOOKUP_SPECIAL;
            return sSpecials.isEmpty() ? 1 : 0;
        }
    }

    @Implementation
    protected int MOCR_LookupWholeWord() {
        synchronized (sLock) {
            sLookup = LOOKUP_WHOLE;
            return wholeWords().isEmpty() ? 1 : 0;
        }
    }

    @Implementation
    protected String[] MOCR_GetSpecialWord() {
        synchronized (sLock) {
            String[] texts = new String[sSpecials.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = sSpecials.get(i).text;
            }
            return texts;
        }
    }

    @Implementation
    protected int[] MOCR_GetSpecialWordType() {
        synchronized (sLock) {
            int[] types = new int[sSpecials.size()];
            for (int i = 0; i < types.length; i++) {
                types[i] = sSpecials.get(i).type;
            }
            return types;
        }
    }

    @Implementation
    protected int[] MOCR_GetSpecialWordRect() {
        synchronized (sLock) {
            int[] rects = new int[sSpecials.size() * 4];
            for (int i = 0; i < sSpecials.size(); i++) {
                System.arraycopy(sSpecials.get(i).rect, 0, rects, i * 4, 4);
            }
            return rects;
        }
    }

    @Implementation
    protected String[] MOCR_GetWholeWord() {
        synchronized (sLock) {
            return texts(wholeWords());
        }
    }

    @Implementation
    protected int[] MOCR_GetWholeWordRect() {
        synchronized (sLock) {
            return rects(wholeWords());
        }
    }

    @Implementation
    protected String[] MOCR_GetOriginalWholeWord() {
        synchronized (sLock) {
            return texts(sWords);
        }
    }

    @Implementation
    protected int[] MOCR_GetOriginalWholeWordRect() {
        synchronized (sLock) {
            return rects(sWords);
        }
    }

    /**
     * The line index of each word of the last lookup: the special words after
     * MOCR_LookupSpecialWord, the whole words after MOCR_LookupWholeWord.
     */
    @Implementation
    protected int[] MOCR_GetLineIndexArray() {
        synchronized (sLock) {
            if (sLookup == LOOKUP_SPECIAL) {
                int[] lines = new int[sSpecials.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = sSpecials.get(i).line;
                }
                return lines;
            }
            return lines(sLookup == LOOKUP_WHOLE ? wholeWords() : sWords);
        }
    }

    @Implementation
    protected int[] MOCR_GetBlockIndexArray() {
        synchronized (sLock) {
            if (sLookup == LOOKUP_SPECIAL) {
                int[] blocks = new int[sSpecials.size()];
                for (int i = 0; i < blocks.length; i++) {
                    blocks[i] = sSpecials.get(i).block;
                }
                return blocks;
            }
            return blocks(sLookup == LOOKUP_WHOLE ? wholeWords() : sWords);
        }
    }

    @Implementation
    protected int[] MOCR_GetOriginalLineIndexArray() {
        synchronized (sLock) {
            return lines(sWords);
        }
    }

    @Implementation
    protected int[] MOCR_GetOriginalBlockIndexArray() {
        synchronized (sLock) {
            return blocks(sWords);
        }
    }

    /** The number of whole words in each line of the page, by line index. */
    @Implementation
    protected int[] MOCR_GetLinePerWordCount() {
        synchronized (sLock) {
            int[] counts = new int[sLineCount];
            for (Word word : wholeWords()) {
                counts[word.line]++;
            }
            return counts;
        }
    }

    /** Tesseract gives no language per word: each word has the first selected language it read with. */
    @Implementation
    protected static int[] MOCR_GetOriginalWordLang() {
        synchronized (sLock) {
            int[] langs = new int[sWords.size()];
            java.util.Arrays.fill(langs, sFirstLangId);
            return langs;
        }
    }

    /** Per word, one percentage per character: tesseract's word confidence. */
    @Implementation
    protected static byte[][] MOCR_GetOriginalWholeWordConfPercentage() {
        synchronized (sLock) {
            byte[][] confs = new byte[sWords.size()][];
            for (int i = 0; i < confs.length; i++) {
                Word word = sWords.get(i);
                confs[i] = new byte[word.text.length()];
                java.util.Arrays.fill(confs[i], (byte) word.conf);
            }
            return confs;
        }
    }

    /** The rects of the original words that hold nWord, ignoring case. */
    @Implementation
    protected int[] MOCR_LookupWord(String nWord) {
        synchronized (sLock) {
            List<Word> found = new ArrayList<Word>();
            if (nWord != null && nWord.length() > 0) {
                String key = nWord.toLowerCase(Locale.ROOT);
                for (Word word : sWords) {
                    if (word.text.toLowerCase(Locale.ROOT).contains(key)) {
                        found.add(word);
                    }
                }
            }
            return rects(found);
        }
    }

    /** A page with at least two kinds of special words (e.g. a phone number and an e-mail address). */
    @Implementation
    protected boolean MOCR_GetIsBusinessCard() {
        synchronized (sLock) {
            int kinds = 0;
            for (int type : new int[] {SecMOCR.MOCR_BCRTYPE_PHONENUM, SecMOCR.MOCR_BCRTYPE_FAX,
                    SecMOCR.MOCR_BCRTYPE_MOBILE, SecMOCR.MOCR_BCRTYPE_URL, SecMOCR.MOCR_BCRTYPE_EMAIL}) {
                for (Special special : sSpecials) {
                    if (special.type == type) {
                        kinds++;
                        break;
                    }
                }
            }
            return kinds >= 2;
        }
    }

    /** The page's rotation in degrees, from tesseract's orientation detection on the last image. */
    @Implementation
    protected int MOCR_GetRotatedValue() {
        File image;
        synchronized (sLock) {
            image = sLastImage;
        }
        if (image == null || !image.exists()) {
            return 0;
        }
        String out = runTesseract(image.getPath(), "stdout", "--psm", "0");
        if (out != null) {
            Matcher m = Pattern.compile("Rotate:\\s*(\\d+)").matcher(out);
            if (m.find()) {
                return Integer.parseInt(m.group(1));
            }
        }
        return 0;
    }

    private static int recognize(BufferedImage image, int offsetX, int offsetY, SecMOCR.ResultPage page) {
        synchronized (sLock) {
            if (!sInitialized) {
                Log.e(TAG, "recognize: engine not initialised");
                return -1;
            }
            clearResult();
            SecMOCR.inProgress(10);
            File png;
            try {
                png = File.createTempFile("secmocr", ".png");
                png.deleteOnExit();
                if (!ImageIO.write(image, "png", png)) {
                    return -1;
                }
            } catch (IOException e) {
                Log.e(TAG, "recognize: can't write the image: " + e);
                return -1;
            }
            sLastImage = png;
            String tsv = runTesseract(png.getPath(), "stdout", "-l", sTessLangs, "tsv");
            if (tsv == null) {
                return -1;
            }
            SecMOCR.inProgress(90);
            parseTsv(tsv, offsetX, offsetY);
            findSpecialWords();
            fillPage(page);
            SecMOCR.inProgress(100);
            Log.i(TAG, "recognize: " + sWords.size() + " words, " + sSpecials.size() + " special words");
            return 0;
        }
    }

    /**
     * Reads tesseract's TSV rows (level, page, block, paragraph, line, word, left, top, width,
     * height, conf, text); rows of level 5 are words. Blocks and lines are numbered across the page.
     */
    private static void parseTsv(String tsv, int offsetX, int offsetY) {
        String lastBlock = null;
        String lastLine = null;
        int block = -1;
        int line = -1;
        for (String row : tsv.split("\n")) {
            String[] cols = row.split("\t", -1);
            if (cols.length < 12 || !"5".equals(cols[0])) {
                continue;
            }
            String text = cols[11].trim();
            float conf;
            try {
                conf = Float.parseFloat(cols[10]);
            } catch (NumberFormatException e) {
                continue;
            }
            if (text.length() == 0 || conf < 0) {
                continue;
            }
            String blockKey = cols[1] + "/" + cols[2];
            String lineKey = blockKey + "/" + cols[3] + "/" + cols[4];
            if (!blockKey.equals(lastBlock)) {
                block++;
                lastBlock = blockKey;
            }
            if (!lineKey.equals(lastLine)) {
                line++;
                lastLine = lineKey;
            }
            Word word = new Word();
            word.text = text;
            int left = Integer.parseInt(cols[6]) + offsetX;
            int top = Integer.parseInt(cols[7]) + offsetY;
            word.rect[0] = left;
            word.rect[1] = top;
            word.rect[2] = left + Integer.parseInt(cols[8]);
            word.rect[3] = top + Integer.parseInt(cols[9]);
            word.conf = Math.max(0, Math.min(100, Math.round(conf)));
            word.line = line;
            word.block = block;
            sWords.add(word);
        }
        sLineCount = line + 1;
    }

    /**
     * Looks for e-mail addresses, then URLs, then phone numbers in each line's text; a phone
     * number after "fax" or "mobile" in its line is a fax or mobile number.
     */
    private static void findSpecialWords() {
        int start = 0;
        while (start < sWords.size()) {
            int end = start;
            while (end < sWords.size() && sWords.get(end).line == sWords.get(start).line) {
                end++;
            }
            List<Word> lineWords = sWords.subList(start, end);
            StringBuilder sb = new StringBuilder();
            int[] from = new int[lineWords.size()];
            int[] to = new int[lineWords.size()];
            for (int i = 0; i < lineWords.size(); i++) {
                if (i > 0) {
                    sb.append(' ');
                }
                from[i] = sb.length();
                sb.append(lineWords.get(i).text);
                to[i] = sb.length();
            }
            String text = sb.toString();
            boolean[] used = new boolean[text.length()];
            List<Special> found = new ArrayList<Special>();
            collect(EMAIL, SecMOCR.MOCR_BCRTYPE_EMAIL, text, used, lineWords, from, to, found);
            collect(URL, SecMOCR.MOCR_BCRTYPE_URL, text, used, lineWords, from, to, found);
            collect(PHONE, SecMOCR.MOCR_BCRTYPE_PHONENUM, text, used, lineWords, from, to, found);
            // Specials of one line in reading order.
            found.sort((a, b) -> Integer.compare(a.rect[0], b.rect[0]));
            sSpecials.addAll(found);
            start = end;
        }
    }

    private static void collect(Pattern pattern, int type, String text, boolean[] used, List<Word> lineWords,
            int[] from, int[] to, List<Special> found) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            int s = m.start();
            int e = m.end();
            // A URL or e-mail address ends before trailing punctuation.
            while (e > s && ".,;:)]}>\"'".indexOf(text.charAt(e - 1)) >= 0) {
                e--;
            }
            boolean free = e > s;
            for (int i = s; i < e && free; i++) {
                free = !used[i];
            }
            if (!free) {
                continue;
            }
            String value = text.substring(s, e);
            int kind = type;
            if (type == SecMOCR.MOCR_BCRTYPE_PHONENUM) {
                int digits = value.replaceAll("\\D", "").length();
                if (digits < 7 || digits > 15) {
                    continue;
                }
                String before = text.substring(0, s).toLowerCase(Locale.ROOT);
                if (before.contains("fax")) {
                    kind = SecMOCR.MOCR_BCRTYPE_FAX;
                } else if (before.contains("mobile") || before.contains("mob") || before.contains("cell")) {
                    kind = SecMOCR.MOCR_BCRTYPE_MOBILE;
                }
            }
            int[] rect = null;
            for (int i = 0; i < lineWords.size(); i++) {
                if (to[i] <= s || from[i] >= e) {
                    continue;
                }
                Word word = lineWords.get(i);
                word.special = true;
                word.type = kind;
                if (rect == null) {
                    rect = word.rect.clone();
                } else {
                    rect[0] = Math.min(rect[0], word.rect[0]);
                    rect[1] = Math.min(rect[1], word.rect[1]);
                    rect[2] = Math.max(rect[2], word.rect[2]);
                    rect[3] = Math.max(rect[3], word.rect[3]);
                }
            }
            for (int i = s; i < e; i++) {
                used[i] = true;
            }
            Special special = new Special();
            special.text = value;
            special.type = kind;
            special.rect = rect;
            special.line = lineWords.get(0).line;
            special.block = lineWords.get(0).block;
            found.add(special);
        }
    }

    /** Fills the page's blocks, lines, words and characters; a word's box is split evenly among its characters. */
    private static void fillPage(SecMOCR.ResultPage page) {
        if (page == null) {
            return;
        }
        page.rotateAngle = 0;
        page.code = 0;
        int blockCount = sWords.isEmpty() ? 0 : sWords.get(sWords.size() - 1).block + 1;
        page.BlockCount = blockCount;
        page.Blocks = new SecMOCR.ResultBlock[blockCount];
        int i = 0;
        for (int b = 0; b < blockCount; b++) {
            SecMOCR.ResultBlock block = new SecMOCR.ResultBlock();
            block.blockID = b;
            List<SecMOCR.ResultLine> lines = new ArrayList<SecMOCR.ResultLine>();
            int[] blockRect = null;
            while (i < sWords.size() && sWords.get(i).block == b) {
                int lineIndex = sWords.get(i).line;
                List<SecMOCR.ResultWord> words = new ArrayList<SecMOCR.ResultWord>();
                int[] lineRect = null;
                while (i < sWords.size() && sWords.get(i).line == lineIndex) {
                    Word word = sWords.get(i);
                    SecMOCR.ResultWord result = new SecMOCR.ResultWord();
                    result.LangType[0] = sFirstLangId;
                    result.Rect = word.rect.clone();
                    result.AttrbStyle = word.type;
                    int n = word.text.length();
                    result.CharCount = n;
                    result.Chars = new SecMOCR.CharResult[n];
                    int width = word.rect[2] - word.rect[0];
                    for (int c = 0; c < n; c++) {
                        SecMOCR.CharResult ch = new SecMOCR.CharResult();
                        ch.Unicode = word.text.charAt(c);
                        ch.Conf = word.conf;
                        ch.ConfPercentage = word.conf;
                        ch.cRect[0] = word.rect[0] + width * c / n;
                        ch.cRect[1] = word.rect[1];
                        ch.cRect[2] = word.rect[0] + width * (c + 1) / n;
                        ch.cRect[3] = word.rect[3];
                        result.Chars[c] = ch;
                    }
                    words.add(result);
                    lineRect = union(lineRect, word.rect);
                    i++;
                }
                for (int w = 0; w < words.size(); w++) {
                    words.get(w).hasSpaceSuffix = (w < words.size() - 1) ? 1 : 0;
                }
                SecMOCR.ResultLine line = new SecMOCR.ResultLine();
                line.LangType[0] = sFirstLangId;
                line.Rect = lineRect;
                line.WordCount = words.size();
                line.Words = words.toArray(new SecMOCR.ResultWord[0]);
                lines.add(line);
                blockRect = union(blockRect, lineRect);
            }
            block.LineCount = lines.size();
            block.Lines = lines.toArray(new SecMOCR.ResultLine[0]);
            block.blkRect = blockRect;
            page.Blocks[b] = block;
        }
    }

    private static int[] union(int[] a, int[] b) {
        if (a == null) {
            return b.clone();
        }
        return new int[] {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[2], b[2]), Math.max(a[3], b[3])};
    }

    private static List<Word> wholeWords() {
        List<Word> whole = new ArrayList<Word>();
        for (Word word : sWords) {
            if (!word.special) {
                whole.add(word);
            }
        }
        return whole;
    }

    private static String[] texts(List<Word> words) {
        String[] texts = new String[words.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = words.get(i).text;
        }
        return texts;
    }

    private static int[] rects(List<Word> words) {
        int[] rects = new int[words.size() * 4];
        for (int i = 0; i < words.size(); i++) {
            System.arraycopy(words.get(i).rect, 0, rects, i * 4, 4);
        }
        return rects;
    }

    private static int[] lines(List<Word> words) {
        int[] lines = new int[words.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = words.get(i).line;
        }
        return lines;
    }

    private static int[] blocks(List<Word> words) {
        int[] blocks = new int[words.size()];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = words.get(i).block;
        }
        return blocks;
    }

    private static void clearResult() {
        sWords = new ArrayList<Word>();
        sSpecials = new ArrayList<Special>();
        sLineCount = 0;
        sLookup = LOOKUP_NONE;
        if (sLastImage != null) {
            sLastImage.delete();
            sLastImage = null;
        }
    }

    /** An ARGB pixel laid over white, since tesseract reads no alpha. */
    private static int overWhite(int argb) {
        int a = argb >>> 24;
        if (a == 255) {
            return argb & 0xFFFFFF;
        }
        int r = (((argb >> 16) & 0xFF) * a + 255 * (255 - a)) / 255;
        int g = (((argb >> 8) & 0xFF) * a + 255 * (255 - a)) / 255;
        int b = ((argb & 0xFF) * a + 255 * (255 - a)) / 255;
        return (r << 16) | (g << 8) | b;
    }

    /** The languages tesseract has data for, or null when tesseract can't be run. */
    private static List<String> installedLanguages() {
        if (sInstalledLangs == null) {
            String out = runTesseract("--list-langs");
            if (out == null) {
                return null;
            }
            List<String> langs = new ArrayList<String>();
            for (String line : out.split("\n")) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("List of")) {
                    langs.add(line);
                }
            }
            sInstalledLangs = langs;
        }
        return sInstalledLangs;
    }

    /** Runs tesseract and returns its standard output, or null when it fails. */
    private static String runTesseract(String... args) {
        List<String> command = new ArrayList<String>();
        command.add(TESSERACT);
        for (String arg : args) {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("OMP_THREAD_LIMIT", "1");
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
        try {
            Process process = builder.start();
            byte[] out = readAll(process.getInputStream());
            if (!process.waitFor(TESSERACT_TIMEOUT_SEC, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                Log.e(TAG, "tesseract timed out: " + command);
                return null;
            }
            if (process.exitValue() != 0) {
                Log.e(TAG, "tesseract failed (" + process.exitValue() + "): " + command);
                return null;
            }
            return new String(out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "tesseract can't be run: " + e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
