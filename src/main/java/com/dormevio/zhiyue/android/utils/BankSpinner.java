/*
 * Keeps the filtered bank list behind a Spinner whose position 0 is a fixed "other bank" entry, so
 * spinner position p maps to banks.get(p - 1). Callers build an adapter from getBankArray and
 * install it with setAdapter before reading or setting the selection.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户银行；第一项是“其他银行”，选它时由用户自己填写
 */
public class BankSpinner {

	public interface BankCallback {
		/** 返回 true 的银行不列出 */
		boolean filter(BankInfoMeta info);
	}

	private static final String OTHER_BANK = "其他银行";

	final Spinner spinner;
	final List<BankInfoMeta> banks = new ArrayList<BankInfoMeta>();

	public BankSpinner(Spinner spinner, List<BankInfoMeta> bankInfos, BankCallback callback) {
		this.spinner = spinner;
		if (bankInfos != null) {
			for (BankInfoMeta info : bankInfos) {
				// A null callback keeps every bank; otherwise banks for which filter returns true
				// are dropped.
				if (callback == null || !callback.filter(info))
					banks.add(info);
			}
		}
	}

	public String[] getBankArray() {
		String[] names = new String[banks.size() + 1];
		names[0] = OTHER_BANK;
		for (int i = 0; i < banks.size(); i++)
			names[i + 1] = banks.get(i).getName();
		return names;
	}

	public Spinner getBankSpinner() {
		return spinner;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	/** 选中的银行 id；选“其他银行”时为 null */
	public String getBankId() {
		int position = spinner.getSelectedItemPosition();
		// Position 0, or any position outside the list (such as -1 when nothing is selected),
		// yields null.
		if (position <= 0 || position > banks.size())
			return null;
		return banks.get(position - 1).getId();
	}

	public void setPos(String bankId) {
		for (int i = 0; i < banks.size(); i++) {
			if (StringUtils.equals(banks.get(i).getId(), bankId)) {
				spinner.setSelection(i + 1);
				return;
			}
		}
		// An unknown or null id falls back to the "other bank" entry.
		spinner.setSelection(0);
	}
}
