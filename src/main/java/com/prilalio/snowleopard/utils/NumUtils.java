package com.prilalio.snowleopard.utils;

import android.util.Log;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

/** 
* 数值处理类
* 
*/
public class NumUtils {


	/**
	 * 字符串转换为小数点后几位精度的double值
	 * @param doubleStr
	 * @param floatCount 精度
	 * @return 转换后的double值
	 */
	public static double stringToDouble(String doubleStr,int floatCount){
		NumberFormat df = NumberFormat.getNumberInstance(Locale.US);
		// Without grouping, 1234.5678 at two digits formats as "1234.57", which Double.valueOf can
		// read back. With grouping it would become "1,234.57", which it cannot read.
		df.setGroupingUsed(false);
		df.setMaximumFractionDigits(floatCount);
		//RoundingMode.HALF_UP向上舍入,当余数>=0.5向前进1，否则抛弃余数  
		df.setRoundingMode(RoundingMode.HALF_UP);   
		double result = 0;
		
		// Empty and unparseable input both give 0.
		if(StringUtils.isEmpty(doubleStr)){
			result = Double.valueOf(df.format(0));
		}else{
			double doubleRawValue = 0;
			try {
				doubleRawValue = Double.valueOf(doubleStr).doubleValue();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				doubleRawValue = 0;
			}
			
			result =  Double.valueOf(df.format(doubleRawValue)).doubleValue();
			Log.d("result", doubleStr + " --> " + result);
		}
		
		return result; 
		
	}

}
