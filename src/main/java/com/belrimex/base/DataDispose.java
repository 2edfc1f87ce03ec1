/*
 * Static helpers that send form-encoded name/value pairs to fixed service endpoints through
 * HttpUtils.getPostResult. The two read methods turn the response string into an instance of the
 * caller's class with Gson. The two submit methods return the raw response string unparsed.
 */
package com.belrimex.base;

import android.content.Context;

import com.belrimex.logistics.net.HttpUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataDispose {
	public static <T> T getChartInfo(Context context, Class<T> mclass) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The page size is sent as an empty value.
		params.add(new BasicNameValuePair("pageSize", ""));

		String coderesult = HttpUtils.getPostResult("http://203.0.113.10:8081/SKService.asmx/GetBrandList",
				params);
		T obj = null;
		// A null or empty response gives null, and a response Gson cannot parse also gives null
		// after its stack trace is printed.
		if (coderesult != null && !coderesult.equals("")) {
			Gson gson = new Gson();
			try {
				obj = gson.fromJson(coderesult, mclass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		} else {
			return null;
		}
	}

	/**
	 * 通过json解析数据
	 * 
	 * @param context
	 *            上下文
	 * @param params
	 *            请求的参数
	 * @param mclass
	 *            实体类
	 * @return T
	 */
	public static <T> T getInfo(Context context, List<NameValuePair> params,
			Class<T> mclass) {
		// Unlike getChartInfo, the caller supplies every request parameter; empty, null and
		// parse-failure cases behave the same.
		String coderesult = HttpUtils.getPostResult("http://203.0.113.10:8081/SKService.asmx/GetGbuyListByBrands",
				params);
		T obj = null;
		if (coderesult != null && !coderesult.equals("")) {
			Gson gson = new Gson();
			try {
				obj = gson.fromJson(coderesult, mclass);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		} else {
			return null;
		}
	}

	// 提交团购信息
	public static String PostMethod(String putinpinpai, String editguige,
			String editsl, String editjqsj, String editbjsj, String yfmin,
			String editpcmin, String editpcmax, String edithuoyuan) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("brandname", putinpinpai));
		params.add(new BasicNameValuePair("gbuy_specifications", editguige));
		params.add(new BasicNameValuePair("gbuy_num", editsl));
		// Argument order and field order differ: editbjsj goes to gbuy_quoteendtime and editjqsj
		// to gbuy_deliverytime, though editjqsj comes first in the signature.
		params.add(new BasicNameValuePair("gbuy_quoteendtime", editbjsj));
		params.add(new BasicNameValuePair("gbuy_deliverytime", editjqsj));
		params.add(new BasicNameValuePair("freightstart", yfmin));
		params.add(new BasicNameValuePair("gbuy_pricestart", editpcmin));
		params.add(new BasicNameValuePair("gbuy_priceend", editpcmax));
		params.add(new BasicNameValuePair("gbuy_addr", edithuoyuan));
		// The response is returned as received, without parsing or checking.
		String result = HttpUtils.getPostResult("http://203.0.113.10:8081/SKService.asmx/AddGbuy", params);
		return result;
	}

	public static String NeedMethod(String pricedanjia, String texttime,
			String edityf, String hydqjt) {
		// Sends a quote as four fields, in the same order as the arguments, and returns the raw
		// response string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("quote_price", pricedanjia));
		params.add(new BasicNameValuePair("quote_deliverytime", texttime));
		params.add(new BasicNameValuePair("quote_freight", edityf));
		params.add(new BasicNameValuePair("quote_addr", hydqjt));
		String result = HttpUtils.getPostResult("http://203.0.113.10:8081/SKService.asmx/AddQuote", params);
		return result;
	}
}
