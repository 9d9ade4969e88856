package com.cylazo.sdk.broadcastapi;

/**
 * Constants shared by the broadcast request and reply. Each nested class groups one kind of value.
 */
public class BroadcastAPIDefine {
	public class CHECK_DICT_RESULT_CODE {
		public static final int RESULT_SEARCH_SUCCESS = 0;
		/**
		 * 0 + 2001 gives 2001, which lies outside the 1000 and 3000 ranges of the other result
		 * groups.
		 */
		public static final int RESULT_SEARCH_FAIL = (RESULT_SEARCH_SUCCESS + 2001);
	}
	
	public class SEARCH_RESULT_CODE {
		public static final int RESULT_SEARCH_SUCCESS = 0;
		
		/**
		 * The input word is not valid. 
		 */
		public static final int RESULT_NOT_VALID_KEYWORD = (RESULT_SEARCH_SUCCESS + 1000);
		
		/**
		 * The selected DB type is not valid.
		 */
		public static final int RESULT_NOT_VALID_DBTYPE = (RESULT_SEARCH_SUCCESS + 1001);
		
		/**
		 * The matched dictionary is not installed.
		 */
		public static final int RESULT_NOT_INSTALL_DB_FOR_SEARCH = (RESULT_SEARCH_SUCCESS + 1002);
				
		/**
		 * There is no result for input word in dictionary
		 */
		public static final int RESULT_NOT_SEARCHED_WORD = (RESULT_SEARCH_SUCCESS + 1003);

		/**
		 * The given focus index is out of the result size.
		 */
		public static final int RESULT_OUT_OF_FOCUS_INDEX = (RESULT_SEARCH_SUCCESS + 1004);//1004
	}
	
	public class ORIGIN_SEARCH_RESULT_CODE {
		public static final int RESULT_SEARCH_SUCCESS = 0;
		
		/**
		 * The input word is not valid. 
		 */
		public static final int RESULT_NOT_VALID_KEYWORD = (RESULT_SEARCH_SUCCESS + 3000);
		
		/**
		 * The selected DB type is not valid.
		 */
		public static final int RESULT_NOT_VALID_DBTYPE = (RESULT_SEARCH_SUCCESS + 3001);
	}
	
	public class COMMAND_ID {
		public static final int CHECK_SUPPORT_DICTIONARY = 7000;
		/**
		 * This is 7001, and START_ORIGIN_SEARCH below is 7002.
		 */
		public static final int CHECK_SEARCH_DICTIONARY = CHECK_SUPPORT_DICTIONARY+1;
		public static final int START_ORIGIN_SEARCH = CHECK_SEARCH_DICTIONARY+1;
	}
	
	public class COMMAND {
		public static final String ID = "command_id";
		public static final String KEYWORD = "keyword";
		public static final String DBTYPE = "dbtype";
		public static final String FOCUS_INDEX = "focus_index";
		public static final String USE_ORIGIN_SEARCH = "use_origin_search";
	}
	
	public class NORMAL_COMMAND {
		/**
		 * These are the same key strings as KEYWORD and DBTYPE in COMMAND, so either constant
		 * names the same extra.
		 */
		public static final String KEYWORD = "keyword";
		public static final String DBTYPE = "dbtype";
		public static final String FORCE = "force";
	}
	
	public class RESULT_PARAMS {
		public static final String SEARCH_WORD = "SEARCH_WORD";
		/**
		 * The value has no underscore between CHECK and DICT, unlike the constant name. The value
		 * is what is used as the key.
		 */
		public static final String CHECK_DICT_DB_LIST = "CHECKDICT_DB_LIST";
		public static final String RESULT_KEYWORD = "RESULT_KEYWORD";
		public static final String RESULT_START_INDEX = "RESULT_START_INDEX";
		public static final String RESULT_END_INDEX = "RESULT_END_INDEX";
		public static final String ORIGIN_RESULT_LIST = "ORIGIN_RESULT_LIST";
	}
	
}
