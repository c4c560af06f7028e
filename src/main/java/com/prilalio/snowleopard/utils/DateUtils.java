package com.prilalio.snowleopard.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期、时间处理类
 * 
 * 
 */
public class DateUtils {

	@SuppressLint("SimpleDateFormat")
	public static String dateFormatConverter(String srcDateStr, String srcFormat, String targetFormat) {
		// Empty input or text that does not parse gives "", never null.
		if (StringUtils.isEmpty(srcDateStr) || StringUtils.isEmpty(srcFormat)
				|| StringUtils.isEmpty(targetFormat)) {
			return "";
		}

		// A new formatter per call means no formatter state is shared between callers.
		SimpleDateFormat srcFormatDate = new SimpleDateFormat(srcFormat);

		Date srcDate = null;
		try {
			srcDate = srcFormatDate.parse(srcDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (srcDate == null) {
			return "";
		}

		SimpleDateFormat targetFormatDate = new SimpleDateFormat(targetFormat);
		return targetFormatDate.format(srcDate);
	}

}
