package com.zaltedor.android.scubadive.special_deal;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Deals found by the diver's search: the rows of SpecialDealAdapter, dated by the day the deal was
 * created.
 */
public class DiverSpecailDealAdapter extends SpecialDealAdapter {

	public DiverSpecailDealAdapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		super(context, dataList);
	}

	@Override
	protected String date(HashMap<String, String> row) {
		return row.get("creation_date");
	}
}
