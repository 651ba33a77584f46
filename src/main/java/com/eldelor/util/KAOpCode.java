/*
 * Declares the numeric operation codes that travel in a packet's opCode field. Most come in runs
 * of consecutive values per object kind (admins, user directories, OUs, users, servers, resources,
 * groups, roles), with add, delete, view, modify and list usually in that order. The class also
 * holds string tags and storage selectors that are not opcodes. lookup turns a code back into its
 * constant's name, or its decimal number when no case matches, and KAPacket.toString prints that
 * name beside the hex code. Some constants are short and others int; both widen to int wherever
 * they are used.
 */
package com.eldelor.util;

/**
 * Packet 에 대한 Op Code 값들
 */
public class KAOpCode
{
    /**
     * Codes 1 to 7 mix admin session actions with OP_FAIL_PASS (5), OP_GRP_MOD (6) and OP_ROLE_MOD
     * (7), which are declared further down, so a new code must be checked against the whole class
     * and not just its neighbours.
     */
    public static final short OP_ADM_LOGIN = 1;
    public static final short OP_ADM_LOGOUT = 2;
    public static final short OP_ADM_RESET = 3;
    public static final short OP_ADM_PASS = 4;

    /**
     * Config codes jump to 14; nothing in this class takes 8 to 13.
     */
    public static final short OP_CONFIG_VIEW = 14;
    public static final short OP_CONFIG_MOD = 15;

    /**
     * Admin, user directory and OU blocks each take five consecutive codes in add, delete, view,
     * modify, list order: 16 to 20, 21 to 25 and 26 to 30.
     */
    public static final short OP_ADM_ADD = 16;
    public static final short OP_ADM_DEL = 17;
    public static final short OP_ADM_VIEW = 18;
    public static final short OP_ADM_MOD = 19;
    public static final short OP_ADM_LIST = 20;

    public static final short OP_USRDIR_ADD = 21;
    public static final short OP_USRDIR_DEL = 22;
    public static final short OP_USRDIR_VIEW = 23;
    public static final short OP_USRDIR_MOD = 24;
    public static final short OP_USRDIR_LIST = 25;

    public static final short OP_OU_ADD = 26;
    public static final short OP_OU_DEL = 27;
    public static final short OP_OU_VIEW = 28;
    public static final short OP_OU_MOD = 29;
    public static final short OP_OU_LIST = 30;

    /**
     * User codes run from 31 to 38, with find, select and flush extending the usual five.
     */
    public static final short OP_USR_ADD = 31;
    public static final short OP_USR_DEL = 32;
    public static final short OP_USR_VIEW = 33;
    public static final short OP_USR_MOD = 34;
    public static final short OP_USR_LIST = 35;
    public static final short OP_USR_FIND = 36;
    public static final short OP_USR_SELECT = 37;
    public static final short OP_USR_FLUSH = 38;
	/**
	 * Out of sequence at 176, next to OP_REDIRECTION (177), OP_RD_COOKIE (178) and the SDK codes
	 * from 180, so values in that hex range must be chosen with care.
	 */
	public static final short OP_USR_PASSRESET = 0xB0; // 176

    /**
     * Server codes 39 to 43 and resource codes 44 to 49 continue the run directly.
     */
    public static final short OP_SRV_ADD = 39;
    public static final short OP_SRV_DEL = 40;
    public static final short OP_SRV_VIEW = 41;
    public static final short OP_SRV_MOD = 42;
    public static final short OP_SRV_LIST = 43;

    public static final short OP_RES_ADD = 44;
    public static final short OP_RES_DEL = 45;
    public static final short OP_RES_VIEW = 46;
    public static final short OP_RES_MOD = 47;
    public static final short OP_RES_LIST = 48;
    public static final short OP_RES_FIND = 49;

    /**
     * Group codes 50 to 55 have no view code, and modify is OP_GRP_MOD at 6.
     */
    public static final short OP_GRP_ADD = 50;
    public static final short OP_GRP_DEL = 51;
    public static final short OP_GRP_LIST = 52;

    public static final short OP_GRP_ADDMEM = 53;
    public static final short OP_GRP_DELMEM = 54;
    public static final short OP_GRP_LISTMEM = 55;
	
	/**
	 * Group modify takes a low value among the admin codes; lookup would fail to compile if it
	 * equalled any other case there.
	 */
	public static final short OP_GRP_MOD = 6;


	/**
	 * 165 and 166 in decimal; the role counterparts take 167 and 168.
	 */
	public static final short OP_GRP_ADDGRP = 0xA5; // 그룹 멤버의 그룹을 추가
	public static final short OP_GRP_DELGRP = 0xA6; // 그룹 멤버의 그룹을 삭제

    /**
     * Role codes 56 to 61 mirror the group layout, with modify at 7.
     */
    public static final short OP_ROLE_ADD = 56;
    public static final short OP_ROLE_DEL = 57;
    public static final short OP_ROLE_LIST = 58;

    public static final short OP_ROLE_ADDMEM = 59;
    public static final short OP_ROLE_DELMEM = 60;
    public static final short OP_ROLE_LISTMEM = 61;

	public static final short OP_ROLE_ADDGRP = 0xA7; // 롤 멤버의 그룹을 추가
	public static final short OP_ROLE_DELGRP = 0xA8; // 롤 멤버의 그룹을 삭제
	
	
	public static final short OP_ROLE_MOD = 7;


    /**
     * Audit takes 62 and 63, then the view codes take 64 to 68.
     */
    public static final short OP_AUDIT_BACKUP = 62;
    public static final short OP_AUDIT_REPORT = 63;

    public static final short OP_VIEW_AUTHOR = 64;
    public static final short OP_VIEW_PERSONAL = 65;
    public static final short OP_VIEW_RUNTIME = 66;
    public static final short OP_VIEW_AUTHEN = 67;
    public static final short OP_VIEW_AUDIT = 68;

    /**
     * One unbroken run from 69 to 93 covers refresh, fetch, SSO query, logout broadcast, notify
     * and related requests.
     */
    public static final short OP_REFRESH = 69;
    public static final short OP_GET_AA = 70;
    public static final short OP_GET_SVR = 71;
    public static final short OP_GET_USRDIR= 72;
    public static final short OP_GET_RES = 73;
    public static final short OP_GET_USR = 74;
    public static final short OP_SSO_SVR_LOGIN = 75;
    public static final short OP_SSO_QUERY = 76;
    public static final short OP_SSO_QUERY2 = 77;
    public static final short OP_SSO_TO_QUERY = 78;
    public static final short OP_SSO_TO_QUERY2 = 79;
    public static final short OP_LOGOUT_BC = 80;
    public static final short OP_LOGOUT_BC2 = 81;
    public static final short OP_SEND_PASSWD = 82;
    public static final short OP_NOTIF_AA = 83;
    public static final short OP_NOTIF_SVR = 84;
    public static final short OP_NOTIF_USRDIR = 85;
    public static final short OP_NOTIF_RES = 86;
    public static final short OP_NOTIF_USR = 87;
    public static final short OP_FLUSH_USR = 88;
    public static final short OP_FIND_RES = 89;

    public static final short OP_SEND_AUDIT = 90;
    public static final short OP_GET_RESDN = 91;

    public static final short OP_CACHE_LOGIN = 92;

    public static final short OP_SELF = 93;

	/**
	 * 94 is skipped; group and role selection sit at 95 and 96.
	 */
	public static final short OP_GRP_SELECT	= 95;
	public static final short OP_ROLE_SELECT	= 96;

    public static final short OP_MAGENT_LOGIN    = 97;

	public static final short OP_LOGGING_DATA = 98; // 0x62

	public static final short OP_USR_DEACTIVATE = 99; // 0x63
	
	//Monitoring Action
	public static final short OP_MON_SYSTEM    = 0x64 ; // 100 
	/**
	 * Monitoring codes are written in hex: 0x64 to 0x68 is 100 to 104.
	 */
	public static final short OP_MON_SERVER    = 0x65 ; //101
	public static final short OP_MON_AGENT     = 0x66 ; //102
	public static final short OP_MON_LDAP      = 0x67 ; //103
	public static final short OP_MON_THREAD    = 0x68 ; //104                    
        
	/**
	 * 0x69 is 105, and nothing is declared from 106 to 110 before 0x6F (111).
	 */
	public static final short OP_LDAP_DOWN    = 0x69 ; //105

	public static final short OP_SEVICE_STOP    = 0x6F ; //111

	/**
	 * Codes 112 to 116 form another five-code block in the standard order.
	 */
	public static final short OP_PASS_ADD	= 112;
	public static final short OP_PASS_DEL	= 113;
	public static final short OP_PASS_VIEW	= 114;
	public static final short OP_PASS_MOD	= 115;
	public static final short OP_PASS_LIST	= 116;

	public static final short OP_INN_GETMAIL    = 117;	

	/* Audit Statistics */
	public static final short OP_AUDIT_STATISTIC		= 121; 

	/**
	 * 122 follows 121; 118 to 120 and 123 to 127 are free in this class.
	 */
	public static final short OP_GET_SVRS = 122;

	public static final short OP_REVERSE_UPDATE = 128;

	/* Magent connector */
	public static final short OP_AGENT_USR_LIST     = 130;
	/**
	 * Agent codes run from 130 to 133, with configuration fetch at 144 rather than 134.
	 */
	public static final short OP_AGENT_USR_LOGOUT   = 131;
	public static final short OP_AGENT_USR_SEARCH	= 132;
	public static final short OP_AGENT_VIEW_INFO    = 133;
	public static final short OP_AGENT_GET_CONF     = 144;

	/**
	 * Find codes take 153 to 155, and the user delegate, recall and move codes take 156 to 158.
	 */
	public static final short OP_GROUP_FIND = 153;
	public static final short OP_ROLE_FIND  = 154;
	public static final short OP_OU_FIND     = 155;

	public static final short OP_USR_DELEGATE = 156;
	public static final short OP_USR_RECALL = 157;
	public static final short OP_USR_MOVE = 158;

	//-----------------------------------------------------------
	
	public final static int OP_SDK_USR_ADD = 180; 	
	/**
	 * SDK codes are int rather than short and occupy 180 to 185, leaving 179 free.
	 */
	public final static int OP_SDK_USR_MOD = 181;
	public final static int OP_SDK_USR_CHPWD = 182;
	public final static int OP_SDK_USR_RM = 183;
	public final static int OP_GRP_LIST2 = 184;
	public final static int OP_ROLE_LIST2 = 185;
		
	//-----------------------------------------------------------

    
    public static final int OP_FAIL_PASS = 5;

	/**
	 * String tags, not opcodes; lookup takes an int, so these never pass through it.
	 */
	public static final String METAAGENT_ADMIN = "admin";
	public static final String METAAGENT_CACHE = "cache";
	public static final String METAAGENT_LOGGING = "logging";

	public static final String METAAGENT_ATTRI = "attri";
	public static final String METAAGENT_AUDIT = "audit";
	public static final String METAAGENT_ACCESS = "access";
	public static final String METAAGENT_SELF = "self";
	public static final String METAAGENT_SSO = "sso";	


	/**
	 * From here the codes are int, with their hex value written alongside; among them only
	 * OP_REQUEST and OP_PASS have a case in lookup.
	 */
	public final static int OP_REQUEST = 160;			// 0xa0

    //-----------------------------------------------------------
    public final static int OP_PASS = 161;				// 0xa1
    public final static int OP_REDIRECTION = 177;			// 0xb1
	public final static int OP_RD_COOKIE = 178; 		// 0xb2
	
    //-----------------------------------------------------------
    public final static int OP_QADD = 193;				// 0xc1
    /**
     * Together with OP_QADD above, the low hex digit names the action (1 add, 2 remove, 3 modify)
     * and the high digit the family, repeated for c, d and e; for example 0xd2 is OP_CRM.
     */
    public final static int OP_QRM = 194;				// 0xc2
    public final static int OP_QMOD = 195;				// 0xc3

    //-----------------------------------------------------------
    public final static int OP_CADD = 209;				// 0xd1
    public final static int OP_CRM = 210;				// 0xd2
    public final static int OP_CMOD = 211;				// 0xd3

    //-----------------------------------------------------------
    public final static int OP_CQADD = 225;				// 0xe1

    //-----------------------------------------------------------
    public final static int OP_VERIFY = 241;				// 0xf1


	/**
	 * Storage selectors form their own value space, so their 0 and 1 are not opcodes even though 1
	 * equals OP_ADM_LOGIN.
	 */
	public final static int STORAGE_FILE    = 0;
	public final static int STORAGE_DB      = 1;
	

	/**
	  * ELDELOR SEVER 와 KEY GENERATOR 간의 통신간 사용하는 PACKET 에 대한 
	  * OP_KEY 값
	  */
	public static final int OP_KEY_GET = 1;	

	
	/**
	 * Maps a code to its constant's name through one switch. Each case is a compile-time constant
	 * and Java rejects duplicate case values, so the codes listed here are guaranteed distinct.
	 * Codes with no case fall through to the decimal string: lookup(177) returns "177", and
	 * lookup(1) returns "OP_ADM_LOGIN" even when the caller meant OP_KEY_GET.
	 */
	public static String lookup(int opcode) {
		switch (opcode) {
			case OP_ADM_LOGIN:			return "OP_ADM_LOGIN";
			case OP_ADM_LOGOUT:			return "OP_ADM_LOGOUT";
			case OP_ADM_RESET:			return "OP_ADM_RESET";
			case OP_ADM_PASS:			return "OP_ADM_PASS";
			// Placed by value: 5, 6 and 7 sit with the admin codes 1 to 4.
			case OP_FAIL_PASS:			return "OP_FAIL_PASS";
			case OP_GRP_MOD:			return "OP_GRP_MOD";
			case OP_ROLE_MOD:			return "OP_ROLE_MOD";

			case OP_CONFIG_VIEW:		return "OP_CONFIG_VIEW";
			case OP_CONFIG_MOD:			return "OP_CONFIG_MOD";

			case OP_ADM_ADD:			return "OP_ADM_ADD";
			case OP_ADM_DEL:			return "OP_ADM_DEL";
			case OP_ADM_VIEW:			return "OP_ADM_VIEW";
			case OP_ADM_MOD:			return "OP_ADM_MOD";
			case OP_ADM_LIST:			return "OP_ADM_LIST";

			case OP_USRDIR_ADD:			return "OP_USRDIR_ADD";
			case OP_USRDIR_DEL:			return "OP_USRDIR_DEL";
			case OP_USRDIR_VIEW:		return "OP_USRDIR_VIEW";
			case OP_USRDIR_MOD:			return "OP_USRDIR_MOD";
			case OP_USRDIR_LIST:		return "OP_USRDIR_LIST";

			case OP_OU_ADD:				return "OP_OU_ADD";
			case OP_OU_DEL:				return "OP_OU_DEL";
			case OP_OU_VIEW:			return "OP_OU_VIEW";
			case OP_OU_MOD:				return "OP_OU_MOD";
			case OP_OU_LIST:			return "OP_OU_LIST";

			case OP_USR_ADD:			return "OP_USR_ADD";
			case OP_USR_DEL:			return "OP_USR_DEL";
			case OP_USR_VIEW:			return "OP_USR_VIEW";
			case OP_USR_MOD:			return "OP_USR_MOD";
			case OP_USR_LIST:			return "OP_USR_LIST";
			case OP_USR_FIND:			return "OP_USR_FIND";
			case OP_USR_SELECT:			return "OP_USR_SELECT";
			case OP_USR_FLUSH:			return "OP_USR_FLUSH";

			
			// The short 0xB0 matches as 176 once it is widened to int.
			case OP_USR_PASSRESET :     return "OP_USR_PASSRESET";
			case OP_SRV_ADD:			return "OP_SRV_ADD";
			case OP_SRV_DEL:			return "OP_SRV_DEL";
			case OP_SRV_VIEW:			return "OP_SRV_VIEW";
			case OP_SRV_MOD:			return "OP_SRV_MOD";
			case OP_SRV_LIST:			return "OP_SRV_LIST";
			case OP_RES_ADD:			return "OP_RES_ADD";
			case OP_RES_DEL:			return "OP_RES_DEL";
			case OP_RES_VIEW:			return "OP_RES_VIEW";
			case OP_RES_MOD:			return "OP_RES_MOD";
			case OP_RES_LIST:			return "OP_RES_LIST";
			case OP_RES_FIND:			return "OP_RES_FIND";
			case OP_GRP_ADD:			return "OP_GRP_ADD";
			case OP_GRP_DEL:			return "OP_GRP_DEL";
			case OP_GRP_LIST:			return "OP_GRP_LIST";
			case OP_GRP_ADDMEM:			return "OP_GRP_ADDMEM";
			case OP_GRP_DELMEM:			return "OP_GRP_DELMEM";
			case OP_GRP_LISTMEM:		return "OP_GRP_LISTMEM";

			// 165 to 168, listed apart from the numerically ordered cases.
			case OP_GRP_ADDGRP:			return "OP_GRP_ADDGRP";
			case OP_GRP_DELGRP:			return "OP_GRP_DELGRP";
			case OP_ROLE_ADDGRP:		return "OP_ROLE_ADDGRP";
			case OP_ROLE_DELGRP:		return "OP_ROLE_DELGRP";


			case OP_ROLE_ADD:			return "OP_ROLE_ADD";
			case OP_ROLE_DEL:			return "OP_ROLE_DEL";
			case OP_ROLE_LIST:			return "OP_ROLE_LIST";
			case OP_ROLE_ADDMEM:		return "OP_ROLE_ADDMEM";
			case OP_ROLE_DELMEM:		return "OP_ROLE_DELMEM";
			case OP_ROLE_LISTMEM:		return "OP_ROLE_LISTMEM";

			case OP_AUDIT_BACKUP:		return "OP_AUDIT_BACKUP";
			case OP_AUDIT_REPORT:		return "OP_AUDIT_REPORT";
			case OP_VIEW_AUTHOR:		return "OP_VIEW_AUTHOR";
			case OP_VIEW_PERSONAL:		return "OP_VIEW_PERSONAL";
			case OP_VIEW_RUNTIME:		return "OP_VIEW_RUNTIME";
			case OP_VIEW_AUTHEN:		return "OP_VIEW_AUTHEN";
			case OP_VIEW_AUDIT:			return "OP_VIEW_AUDIT";
			case OP_REFRESH:			return "OP_REFRESH";
			case OP_GET_AA:				return "OP_GET_AA";
			case OP_GET_SVR:			return "OP_GET_SVR";
			case OP_GET_USRDIR:			return "OP_GET_USRDIR";
			case OP_GET_RES:			return "OP_GET_RES";
			case OP_GET_USR:			return "OP_GET_USR";
			case OP_SSO_SVR_LOGIN:		return "OP_SSO_SVR_LOGIN";
			case OP_SSO_QUERY:			return "OP_SSO_QUERY";
			case OP_SSO_QUERY2:			return "OP_SSO_QUERY2";
			case OP_SSO_TO_QUERY:		return "OP_SSO_TO_QUERY";
			case OP_SSO_TO_QUERY2:		return "OP_SSO_TO_QUERY2";
			case OP_LOGOUT_BC:			return "OP_LOGOUT_BC";
			case OP_LOGOUT_BC2:			return "OP_LOGOUT_BC2";
			case OP_SEND_PASSWD:		return "OP_SEND_PASSWD";
			case OP_NOTIF_AA:			return "OP_NOTIF_AA";
			case OP_NOTIF_SVR:			return "OP_NOTIF_SVR";
			case OP_NOTIF_USRDIR:		return "OP_NOTIF_USRDIR";
			case OP_NOTIF_RES:			return "OP_NOTIF_RES";
			case OP_NOTIF_USR:			return "OP_NOTIF_USR";
			case OP_FLUSH_USR:			return "OP_FLUSH_USR";
			case OP_FIND_RES:			return "OP_FIND_RES";
			case OP_SEND_AUDIT:			return "OP_SEND_AUDIT";
			case OP_GET_RESDN:			return "OP_GET_RESDN";
			case OP_CACHE_LOGIN:		return "OP_CACHE_LOGIN";
			case OP_SELF:				return "OP_SELF";
			case OP_GRP_SELECT:			return "OP_GRP_SELECT";
			case OP_ROLE_SELECT:		return "OP_ROLE_SELECT";
			case OP_MAGENT_LOGIN:		return "OP_MAGENT_LOGIN";
			case OP_LOGGING_DATA:		return "OP_LOGGING_DATA";
			case OP_USR_DEACTIVATE:		return "OP_USR_DEACTIVATE";
			case OP_MON_SYSTEM:			return "OP_MON_SYSTEM";
			case OP_MON_SERVER:			return "OP_MON_SERVER";
			case OP_MON_AGENT:			return "OP_MON_AGENT";
			case OP_MON_LDAP:			return "OP_MON_LDAP";
			case OP_MON_THREAD:			return "OP_MON_THREAD";
			case OP_LDAP_DOWN:			return "OP_LDAP_DOWN";
			case OP_SEVICE_STOP:		return "OP_SEVICE_STOP";

			case OP_PASS_ADD:			return "OP_PASS_ADD";
			case OP_PASS_DEL:			return "OP_PASS_DEL";
			case OP_PASS_VIEW:			return "OP_PASS_VIEW";
			case OP_PASS_MOD:			return "OP_PASS_MOD";
			case OP_PASS_LIST:			return "OP_PASS_LIST";

			case OP_AUDIT_STATISTIC:	return "OP_AUDIT_STATISTIC";
			case OP_GET_SVRS:			return "OP_GET_SVRS";

			case OP_REVERSE_UPDATE:		return "OP_REVERSE_UPDATE";

			case OP_AGENT_USR_LIST:		return "OP_AGENT_USR_LIST";
			case OP_AGENT_USR_LOGOUT:	return "OP_AGENT_USR_LOGOUT";
			case OP_AGENT_USR_SEARCH: 	return "OP_AGENT_USR_SEARCH";
			case OP_AGENT_VIEW_INFO:	return "OP_AGENT_VIEW_INFO";
			case OP_AGENT_GET_CONF:		return "OP_AGENT_GET_CONF";

			// 160 and 161, the only int hex-family codes that get a name here.
			case OP_REQUEST:			return "OP_REQUEST";
			case OP_PASS:				return "OP_PASS";

			case OP_GROUP_FIND:			return "OP_GROUP_FIND";
			case OP_OU_FIND:			return "OP_OU_FIND";
			case OP_ROLE_FIND:			return "OP_ROLE_FIND";
			case OP_USR_DELEGATE:		return "OP_USR_DELEGATE";
			case OP_USR_RECALL:			return "OP_USR_RECALL";
			case OP_USR_MOVE:			return "OP_USR_MOVE";

			// These int constants work as case labels because they are static final with constant
			// initializers, just like the short ones.
			case OP_SDK_USR_ADD :	return "OP_SDK_USR_ADD";
			case OP_SDK_USR_CHPWD :	return "OP_SDK_USR_CHPWD";
			case OP_SDK_USR_MOD :	return "OP_SDK_USR_MOD";
			case OP_SDK_USR_RM :	return "OP_SDK_USR_RM";
			case OP_GRP_LIST2 :		return "OP_GRP_LIST2";
			case OP_ROLE_LIST2 :	return "OP_ROLE_LIST2";

		}
		
		// Fallback for unnamed codes, including the -1 that a no-argument KAPacket carries:
		// lookup(-1) gives "-1".
		return String.valueOf(opcode);
	}	
}
