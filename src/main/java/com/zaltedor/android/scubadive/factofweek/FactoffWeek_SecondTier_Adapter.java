package com.zaltedor.android.scubadive.factofweek;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per dive animal map, showing its "name".
 * Taps are handled by the activity's list listener.
 */
public class FactoffWeek_SecondTier_Adapter extends FactoffWeekAdapter {

	public FactoffWeek_SecondTier_Adapter(Context context,
			ArrayList<HashMap<String, String>> dataList) {
		super(context, dataList, "name");
	}
}
