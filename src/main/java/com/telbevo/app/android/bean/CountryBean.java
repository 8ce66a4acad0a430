/*
 * Country entry built by BaseApplication.loadCountries. It holds the name, a dialing code
 * including its leading '+', the first character of the name's pinyin, and a drawable from the
 * Country_jack array; toString prints all four.
 */
package com.telbevo.app.android.bean;

import android.graphics.drawable.Drawable;

/**
 * 地区\国家编码信息BEAN
 */
public class CountryBean extends BaseBean {

    private static final long serialVersionUID = -2300175761100012323L;

    // 国家名
    public String countryName;

    // 号码
    public String countryCode;

    // 国家名首字母
    public String tag;

    // 图像
    public Drawable jack;

    @Override
    public String toString() {
        return "CountryBean{" +
                "countryName='" + countryName + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", tag='" + tag + '\'' +
                ", jack=" + jack +
                '}';
    }
}
