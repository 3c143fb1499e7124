/*
 * Keeps two loose pieces of data as strings in fixed-name files through the inherited
 * StringStorage helpers, score rules under one name and pay settings under the other. Each store
 * method drops blank data and returns without writing, so an earlier file keeps its content. Each
 * read hands its file name to the inherited reader.
 */
package com.dormevio.zhiyue.android.api.io.disk;

import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

/**
 * 积分规则、支付方式等零散数据的存储
 */
public class ExtStorage extends StringStorage {
	public static final String SCORE_RULES_FILE_NAME = "score_rules";
	public static final String APP_PAY_FILE_NAME = "app_pay";

	public ExtStorage(StorageConfig config) {
		super(config);
	}

	public void storeScoreRules(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, SCORE_RULES_FILE_NAME);
	}

	public String readScoreRules() throws IOException {
		return readStoredFileToString(SCORE_RULES_FILE_NAME);
	}

	public void storeAppPay(String data) throws IOException {
		if (StringUtils.isBlank(data))
			return;
		storeStringToFile(data, APP_PAY_FILE_NAME);
	}

	public String readAppPay() throws IOException {
		return readStoredFileToString(APP_PAY_FILE_NAME);
	}

}
