/*
 * Draws a seven-day line graph of daily sale totals and fills in today's and this month's sale
 * total, average and count. InitControls must run before onDraw, because it creates the offscreen
 * bitmap and canvas and looks up the graph view whose size sets the layout. Each onDraw reads up
 * to 100 entries from the HistoryManager list and sorts the sales into seven day slots, oldest
 * first. It scales each day's total against the largest day, draws axes, ticks, points and labels,
 * then writes the summary numbers into TextViews found through the activity.
 */
package com.taldeza.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.util.PFA_Date;
import com.taldeza.lib.manager.HistoryEntry;
import com.taldeza.lib.manager.HistoryEntryList;
import com.taldeza.lib.manager.HistoryManager;

import java.util.Calendar;

public class PFA_QuickSummaryScreen extends PFA_View implements
		View.OnClickListener {

	/**
	 * Activity singleton used to look up views and to get the currency symbol.
	 */
	protected TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity
			.GetInstance();
	private Paint m_Paint = new Paint();
	private Paint m_GraphLinePaint = new Paint();
	private Canvas m_Canvas;
	private int[] m_ScreenCoords = new int[2];
	/**
	 * 500x200 offscreen bitmap made in InitControls; onDraw clears it to white and draws it at the
	 * origin before drawing the graph directly on the view's canvas.
	 */
	private Bitmap m_Bitmap;
	/**
	 * Stays null until InitControls runs; onDraw reads its width and height with no null check.
	 */
	View m_QuickSummaryGraph = null;

	/**
	 * Per-day accumulator holding the slot's date, the count of sales matched to it and the sum of
	 * their totals.
	 */
	private class DayTransactionsInfo {
		public DayTransactionsInfo() {
		}

		public PFA_Date date = new PFA_Date();
		public int num_transactions = 0;
		public float total_transactions = 0.0F;
	}

	public PFA_QuickSummaryScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void InitControls() {
		// In the layout editor the activity and views are not available, so setup is skipped.
		if (this.isInEditMode())
			return;

		m_Bitmap = Bitmap.createBitmap(500, 200, Bitmap.Config.ARGB_8888);
		m_Canvas = new Canvas(m_Bitmap);

		TextView title_view = (TextView) m_App.FindView(R.id.headerName);
		if (title_view != null) {
			title_view.setText(R.string.QuickSummary);
		}

		m_QuickSummaryGraph = m_App.FindView(R.id.QuickSummaryGraph);
		SetupBackButton(this);
		invalidate();
	}

	/**
	 * Formats with two decimals and appends the result to the prefix, so 3.5 with prefix " $"
	 * gives " $3.50"; String.format follows the default locale's decimal separator.
	 */
	private void SetFloatText(float value, String label_prefix,
			TextView text_view) {
		String float_num = String.format("%.2f", value);

		text_view.setText(label_prefix + float_num);		
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.isInEditMode()) {
			return;
		}

		// Clears the offscreen bitmap on every frame before it is drawn onto the view.
		m_Canvas.drawColor(Color.rgb(255, 255, 255));

		m_Paint = new Paint();
		m_Paint.setDither(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeJoin(Paint.Join.ROUND);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		m_Paint.setStrokeWidth(1.0F);
		m_Paint.setColor(0xFF000000);
		m_Paint.setAntiAlias(true);
		canvas.drawBitmap(m_Bitmap, 0, 0, m_Paint);

		// Paint for the graph line
		m_GraphLinePaint = new Paint();
		m_GraphLinePaint.setDither(true);
		m_GraphLinePaint.setStyle(Paint.Style.STROKE);
		m_GraphLinePaint.setStrokeJoin(Paint.Join.ROUND);
		m_GraphLinePaint.setStrokeCap(Paint.Cap.ROUND);
		m_GraphLinePaint.setStrokeWidth(4.0F);
		m_GraphLinePaint.setColor(getResources().getColor(R.color.pf_orange));
		m_GraphLinePaint.setAntiAlias(true);

		PFA_Date current_date = new PFA_Date();
		current_date.DebugPrint("History", "Current date: ");

		float today_total_sales = 0.0F;
        float today_average_sales = 0.0F;
		int today_num_sales = 0;

		this.getLocationInWindow(m_ScreenCoords);

		float ctrl_width = m_QuickSummaryGraph.getWidth();
		float ctrl_height = m_QuickSummaryGraph.getHeight();

		Rect r = new Rect();
		// r.left is the view's visible left edge in window coordinates, and it becomes the x
		// origin.
		this.getGlobalVisibleRect(r, null);

		// Determine origin; the axis top is measured from this view's own top, as the canvas is.
		int xpos = r.left;
		int ypos = 0;

		// Example: a 400x200 graph puts the axis 32 px right of the left edge, its top at 10,
		// v_axis_y at 170 and the plotting width at 300.
		xpos += (int) (ctrl_width * 0.08f);
		ypos += (int) (ctrl_height * 0.05f);

		// The x axis sits 15% above the bottom, which leaves room for the date labels drawn 30 px
		// below it.
		int v_axis_y = (int) (ctrl_height - ctrl_height * 0.15f);
		int width = (int) (ctrl_width - ctrl_width * 0.25f);
        int height = v_axis_y - ypos;

		// Draw the y axis
		int y_axis_count = 7;
		// Seven ticks leave six gaps; with the example height of 160 each gap is about 26.67 px.
		float axis_sep = (float) height / (float) (y_axis_count - 1);
		canvas.drawLine(xpos, ypos, xpos, v_axis_y, m_Paint);

		// Draw the x axis
		canvas.drawLine(xpos, v_axis_y, xpos + width, v_axis_y, m_Paint);

		// Draw y axis tick marks
		for (int i = 0; i < y_axis_count; ++i) {
			// Tick 0 lies on the x axis and tick 6 lies at the axis top, ypos.
			float line_y = (float) v_axis_y - ((float) i * axis_sep);

			canvas.drawLine(xpos, line_y, xpos
					- 10, line_y, m_Paint);
		}

		int num_days = 7;
		DayTransactionsInfo[] transactions = new DayTransactionsInfo[num_days];
		float total_of_all_transactions = 0.0f;

		// Slot i holds today minus (6 - i) days, so slot 0 is six days ago and slot 6 is today.
		for (int i = 0; i < num_days; ++i) {
			DayTransactionsInfo info = new DayTransactionsInfo();
			PFA_Date temp_date = new PFA_Date();
			temp_date.add(Calendar.DATE, -(num_days - (i + 1)));
			info.date = temp_date;

			transactions[i] = info;
			temp_date.DebugPrint("History", "Temp date: ");
		}

		HistoryManager history_manager = HistoryManager.GetInstance();
		// Only entries returned for the range 0 to 100 are scanned; sales outside this list appear
		// in neither the graph nor the totals.
		HistoryEntryList history_entries = history_manager.getTransactionList(
				0, 100);
		Point last_point = new Point(xpos, v_axis_y);
		int num_entries = history_entries.size();
		float max_num_transactions = 0;
		float max_transaction = 0.0F;

		for (int i = 0; i < num_days; ++i) {
			DayTransactionsInfo day_transaction_info = transactions[i];
			PFA_Date trans_date = day_transaction_info.date;
			// Today's figures build up only in the slot whose date equals current_date, while
			// entries are matched to slots with IsSameDay.
			boolean is_today = trans_date.equals(current_date);

			for (int j = 0; j < num_entries; ++j) {
				HistoryEntry entry = history_entries.get(j);

				// Entries that are not sales are ignored entirely.
				if (entry.WasSale()) {
					float total = entry.GetTotal();
					PFA_Date entry_date = (PFA_Date) entry.getDateTime();

					if (entry_date.IsSameDay(trans_date)) {

						day_transaction_info.num_transactions += 1;

						if (is_today) {
							today_total_sales += total;
						}

						day_transaction_info.total_transactions += total;
					}

					// total_of_all_transactions takes in every sale in the list, on every pass over
					// the seven days.
					total_of_all_transactions += total;
				}
			}

			if (is_today) {
				today_num_sales = day_transaction_info.num_transactions;

                // The guard keeps the average at 0 when there were no sales today, so there is no
                // division by zero.
                if (today_num_sales > 0) {
					today_average_sales = today_total_sales / today_num_sales;
                }
			}

			if (day_transaction_info.num_transactions > max_num_transactions) {
				max_num_transactions = day_transaction_info.num_transactions;
			}

			// max_transaction ends as the largest day total of the seven.
			if (day_transaction_info.total_transactions > max_transaction) {
				max_transaction = day_transaction_info.total_transactions;
			}
		}

		if (max_num_transactions == 0) {
			max_num_transactions = 1;
		}

		// Integer division drops the remainder: a width of 300 gives 50 px steps, which puts the
		// points at xpos, xpos+50, and so on up to xpos+300.
		int x_incr = width / (num_days - 1);

		for (int i = 0; i < num_days; ++i) {
			DayTransactionsInfo day_transaction_info = transactions[i];
			PFA_Date trans_date = day_transaction_info.date;

            // With no sales on any of the seven days, y_perc stays 0 and the line runs flat along
            // the x axis.
            float y_perc = 0;
            if (max_transaction > 0) {
				y_perc = day_transaction_info.total_transactions / max_transaction;

                // max_transaction is the largest day total, so this cap only guards the top of the
                // axis.
                if (y_perc > 1.0F) {
					y_perc = 1.0F;
                }
            }

			// Example: a day total of 50 against a maximum of 200 gives y_perc 0.25, so with
			// height 160 and v_axis_y 170 the point sits at y 130.
			Point new_point = new Point(xpos + (i * x_incr), (int) ((float) v_axis_y - ((float) height * y_perc)));

			// On the first slot, the line and circle below collapse onto the point itself.
			if (i == 0) {
				last_point = new_point;
			}

			canvas.drawLine(last_point.x, last_point.y, new_point.x,
					new_point.y, m_GraphLinePaint);

			// Each pass circles the previous point, so the last point needs the separate circle
			// drawn after the loop.
			canvas.drawCircle(last_point.x, last_point.y, 4.0F,
					m_GraphLinePaint);

			canvas.drawText(trans_date.GetMonthLabel() + " " + trans_date.getDay(),
                    new_point.x - 5, v_axis_y + 30, m_Paint);

			last_point = new_point;
		}

        // Plot amounts.
		for (int i = 0; i < y_axis_count; ++i) {
			// Tick labels run evenly from 0 to the largest day total; a maximum of 300 gives 0,
			// 50, 100 and so on up to 300.
			float axis_value = ((float) i / (float) (y_axis_count - 1))
					* max_transaction;
			String display_val = String.format("%.02f", axis_value);
			float line_y = (float) v_axis_y - ((float) i * axis_sep);

			canvas.drawText(display_val + " " , xpos - 45,
					line_y, m_Paint);
		}

		// Draw currency symbol
		String currency_symbol = m_App.GetCurrencySymbol();
		// Places the symbol above the top tick, offset upward by 5% of the plot height.
		canvas.drawText(currency_symbol, xpos - 2, v_axis_y - (y_axis_count - 1)
				* axis_sep - (0.05f * height), m_Paint);

		canvas.drawCircle(last_point.x, last_point.y, 4.0F, m_GraphLinePaint);

		// The summary views are looked up again on every draw.
		TextView todays_total = (TextView) m_App.findViewById(R.id.TodaysTotal);
		TextView todays_average_size = (TextView) m_App.findViewById(
				R.id.TodaysAverageSize);
		TextView todays_number = (TextView) m_App.findViewById(R.id.TodaysNumber);

		// These labels use the same currency symbol as the graph.
		SetFloatText(today_total_sales, " " + currency_symbol, todays_total);
		SetFloatText(today_average_sales, " " + currency_symbol, todays_average_size);
		todays_number.setText(new Integer(today_num_sales).toString());

		// Month figures come from the same history list used for the graph.
		float month_total_sales = 0.0F;
		float month_average_sales = 0.0F;
		int month_num_sales = 0;
		int current_month = current_date.getMonth();

		// Walks the newest-first list from the start and stops at the first sale from another
		// month. Only the month number is compared, so the same month in another year also counts.
		for (int i = 0; i < num_entries; ++i) {
			HistoryEntry entry = history_entries.get(i);

			if (entry.WasSale()) {
				int month = entry.getDateTime().getMonth();

				if (current_month == month) {
					month_num_sales++;
					month_total_sales += entry.GetTotal();
				} else {
					break;
				}
			}
		}

		// The guard avoids division by zero when this month has no sales.
		if (month_num_sales > 0) {
			month_average_sales = month_total_sales / month_num_sales;
		}

		TextView month_total = (TextView) m_App.findViewById(R.id.MonthsTotal);
		TextView month_average_size = (TextView) m_App.findViewById(
				R.id.MonthAverageSize);
		TextView month_number = (TextView) m_App.findViewById(R.id.MonthsNumber);

		SetFloatText(month_total_sales, " " + currency_symbol, month_total);
		SetFloatText(month_average_sales, " " + currency_symbol, month_average_size);
		month_number.setText(new Integer(month_num_sales).toString());
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other clicks do nothing.
		if (v.getId() == R.id.backBtn) {
			DispatchBackEvent();
		}
	}
}
