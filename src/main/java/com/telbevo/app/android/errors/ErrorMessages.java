/*
 * Builds one lookup table from error code strings to localized message text, and fills it once
 * when the class is first initialized. Each entry reads its text from the app's string resources
 * through the application context, so the map holds resolved strings rather than resource ids. The
 * codes form several numeric groups: six-digit codes starting with 300, short codes from 1 to 100,
 * the 40001–40019 and 50001–50002 blocks, and 200. Callers look a message up by the exact string
 * form of the code and get null for any code that is not listed.
 */
package com.telbevo.app.android.errors;

import com.telbevo.app.android.R;
import com.telbevo.app.android.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance members. All use goes through the static map, which is ready as soon as the
 * class has been initialized.
 */
public class ErrorMessages {
    /**
     * Keyed by the exact decimal string of a code. For example, get("7") finds a message, but
     * get("07"), get(" 7") or get(Integer.valueOf(7)) return null, so callers need their own
     * fallback text. The map is public and mutable, so any caller's put with an existing key
     * replaces that message for as long as the class stays loaded.
     */
    public static Map<String, String> errorMessages = new HashMap<String, String>();
    static {
        // The static block runs once, the first time the class is used, and the JVM makes any
        // other thread that touches the class wait until it finishes.
        // BaseApplication.getAppContext() must already return a context by then. If it returns
        // null, the chained getResources() call throws NullPointerException, class initialization
        // fails with ExceptionInInitializerError, and later uses of the class throw
        // NoClassDefFoundError.
        errorMessages.put("300001",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300001));
        // Each getString call resolves against the resource configuration in effect at
        // initialization time. The stored value is the String returned then, so a later language
        // change does not alter the entries already in the map.
        errorMessages.put("300002",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300002));
        errorMessages.put("300003",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300003));
        errorMessages.put("300004",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300004));
        errorMessages.put("300005",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300005));
        errorMessages.put("300006",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300006));
        errorMessages.put("300007",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300007));
        errorMessages.put("300008",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300008));
        errorMessages.put("300009",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300009));
        errorMessages.put("300010",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300010));
        errorMessages.put("300011",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300011));
        errorMessages.put("300012",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300012));
        errorMessages.put("300013",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300013));
        errorMessages.put("300014",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300014));
        errorMessages.put("300015",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300015));
        errorMessages.put("300016",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300016));
        errorMessages.put("300017",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300017));
        errorMessages.put("300018",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300018));
        errorMessages.put("300019",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300019));
        errorMessages.put("300020",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300020));
        errorMessages.put("300021",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300021));
        errorMessages.put("300022",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300022));
        // No entry is added for "300023", so get("300023") returns null, the same as for any other
        // unlisted code.
        errorMessages.put("300024",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300024));
        errorMessages.put("300025",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300025));
        errorMessages.put("300026",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300026));
        errorMessages.put("300027",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300027));
        errorMessages.put("300028",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300028));
        errorMessages.put("300029",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300029));
        errorMessages.put("300030",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300030));
        errorMessages.put("300031",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300031));
        errorMessages.put("300032",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300032));
        errorMessages.put("300033",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300033));
        errorMessages.put("300034",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300034));
        errorMessages.put("300035",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300035));
        errorMessages.put("300036",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300036));
        errorMessages.put("300037",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300037));
        errorMessages.put("300038",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300038));
        errorMessages.put("300039",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300039));
        errorMessages.put("300040",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300040));
        errorMessages.put("300041",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300041));
        // Codes "300042" through "300044" are not registered, so the run of 300 codes resumes here
        // at 300045.
        errorMessages.put("300045",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300045));
        errorMessages.put("300046",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300046));
        errorMessages.put("300047",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300047));
        errorMessages.put("300048",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300048));
        errorMessages.put("300049",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300049));
        errorMessages.put("300050",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300050));
        errorMessages.put("300051",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300051));
        errorMessages.put("300052",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300052));
        errorMessages.put("300053",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300053));
        errorMessages.put("300054",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300054));
        errorMessages.put("300055",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300055));
        errorMessages.put("300056",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300056));
        errorMessages.put("300057",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300057));
        errorMessages.put("300058",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300058));
        errorMessages.put("300059",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300059));
        // From here the 300 group is sparse: only 300061, 300067 and 300070 follow. Neighbouring
        // codes such as 300060 or 300068 therefore have no message.
        errorMessages.put("300061",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300061));
        errorMessages.put("300067",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300067));
        errorMessages.put("300070",BaseApplication.getAppContext().getResources().getString(R.string.error_code_300070));

        // Short codes are stored without padding, so "7" and "007" are different keys and only "7"
        // gets a message. These entries read resources with the errorcode prefix instead of
        // error_code_.
        errorMessages.put("1",BaseApplication.getAppContext().getResources().getString(R.string.errorcode1));
        errorMessages.put("2",BaseApplication.getAppContext().getResources().getString(R.string.errorcode2));
        errorMessages.put("3",BaseApplication.getAppContext().getResources().getString(R.string.errorcode3));
        errorMessages.put("4",BaseApplication.getAppContext().getResources().getString(R.string.errorcode4));
        errorMessages.put("5",BaseApplication.getAppContext().getResources().getString(R.string.errorcode5));
        errorMessages.put("6",BaseApplication.getAppContext().getResources().getString(R.string.errorcode6));
        errorMessages.put("7",BaseApplication.getAppContext().getResources().getString(R.string.errorcode7));
        errorMessages.put("8",BaseApplication.getAppContext().getResources().getString(R.string.errorcode8));
        errorMessages.put("9",BaseApplication.getAppContext().getResources().getString(R.string.errorcode9));
        errorMessages.put("10",BaseApplication.getAppContext().getResources().getString(R.string.errorcode10));
        errorMessages.put("11",BaseApplication.getAppContext().getResources().getString(R.string.errorcode11));
        errorMessages.put("12",BaseApplication.getAppContext().getResources().getString(R.string.errorcode12));
        errorMessages.put("13",BaseApplication.getAppContext().getResources().getString(R.string.errorcode13));
        errorMessages.put("14",BaseApplication.getAppContext().getResources().getString(R.string.errorcode14));
        errorMessages.put("15",BaseApplication.getAppContext().getResources().getString(R.string.errorcode15));
        errorMessages.put("16",BaseApplication.getAppContext().getResources().getString(R.string.errorcode16));
        errorMessages.put("17",BaseApplication.getAppContext().getResources().getString(R.string.errorcode17));
        errorMessages.put("18",BaseApplication.getAppContext().getResources().getString(R.string.errorcode18));
        errorMessages.put("19",BaseApplication.getAppContext().getResources().getString(R.string.errorcode19));
        errorMessages.put("20",BaseApplication.getAppContext().getResources().getString(R.string.errorcode20));
        errorMessages.put("21",BaseApplication.getAppContext().getResources().getString(R.string.errorcode21));
        // Code "22" has no entry, so the sequence jumps from 21 to 23.
        errorMessages.put("23",BaseApplication.getAppContext().getResources().getString(R.string.errorcode23));
        errorMessages.put("24",BaseApplication.getAppContext().getResources().getString(R.string.errorcode24));
        errorMessages.put("25",BaseApplication.getAppContext().getResources().getString(R.string.errorcode25));
        errorMessages.put("26",BaseApplication.getAppContext().getResources().getString(R.string.errorcode26));
        errorMessages.put("27",BaseApplication.getAppContext().getResources().getString(R.string.errorcode27));
        // Codes 28, 29 and 30 are not registered, so this run continues at 31 and ends at 39.
        errorMessages.put("31",BaseApplication.getAppContext().getResources().getString(R.string.errorcode31));
        errorMessages.put("32",BaseApplication.getAppContext().getResources().getString(R.string.errorcode32));
        errorMessages.put("33",BaseApplication.getAppContext().getResources().getString(R.string.errorcode33));
        errorMessages.put("34",BaseApplication.getAppContext().getResources().getString(R.string.errorcode34));
        errorMessages.put("35",BaseApplication.getAppContext().getResources().getString(R.string.errorcode35));
        errorMessages.put("36",BaseApplication.getAppContext().getResources().getString(R.string.errorcode36));
        errorMessages.put("37",BaseApplication.getAppContext().getResources().getString(R.string.errorcode37));
        errorMessages.put("38",BaseApplication.getAppContext().getResources().getString(R.string.errorcode38));
        errorMessages.put("39",BaseApplication.getAppContext().getResources().getString(R.string.errorcode39));

        // 99 and 100 stand apart from the 1–39 run, so a code such as 40 or 98 gets null.
        errorMessages.put("99",BaseApplication.getAppContext().getResources().getString(R.string.errorcode99));
        errorMessages.put("100",BaseApplication.getAppContext().getResources().getString(R.string.errorcode100));


        // The 40001–40019 block is contiguous, so every code in that range resolves, while 40000
        // and 40020 do not.
        errorMessages.put("40001",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40001));
        errorMessages.put("40002",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40002));
        errorMessages.put("40003",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40003));
        errorMessages.put("40004",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40004));
        errorMessages.put("40005",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40005));
        errorMessages.put("40006",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40006));
        errorMessages.put("40007",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40007));
        errorMessages.put("40008",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40008));
        errorMessages.put("40009",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40009));
        errorMessages.put("40010",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40010));
        errorMessages.put("40011",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40011));
        errorMessages.put("40012",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40012));
        errorMessages.put("40013",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40013));
        errorMessages.put("40014",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40014));
        errorMessages.put("40015",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40015));
        errorMessages.put("40016",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40016));
        errorMessages.put("40017",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40017));
        errorMessages.put("40018",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40018));
        errorMessages.put("40019",BaseApplication.getAppContext().getResources().getString(R.string.errorcode40019));


        // The key "200" is distinct from "2" and "20" because HashMap compares whole strings, and
        // each of the three has its own entry here.
        errorMessages.put("200",BaseApplication.getAppContext().getResources().getString(R.string.errorcode200));
        // No key repeats in this block, so no put during initialization overwrites an earlier one,
        // and each code maps to the resource named after it.
        errorMessages.put("50001",BaseApplication.getAppContext().getResources().getString(R.string.errorcode50001));
        errorMessages.put("50002",BaseApplication.getAppContext().getResources().getString(R.string.errorcode50002));


    }
}
