/*
 * Static helpers that open AlertDialogs with custom layouts and report the user's choice as a
 * Handler message instead of a return value. Each dialog is shown first; then its layout is set
 * and listeners are attached to views found in its window. A choice sends one message carrying the
 * caller's what code and dismisses the dialog; closing the dialog any other way sends nothing.
 */
package com.galsanix.antilost.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanix.antilost.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 常用对话框，选择结果通过Handler发送
 */
public class SimpleDialog {

	/**
	 * The layout is set after show, because AlertDialog builds its own content when it is first
	 * shown and would replace a layout set earlier.
	 */
	private static AlertDialog show(Activity activity, int layout) {
		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(layout);
		return dlg;
	}

	/** 每个选项点击后发送 what，obj 为选项的文字，并关闭对话框 */
	private static void bindChoices(final AlertDialog dlg, final Handler handler, final int what, int... ids) {
		for (int id : ids) {
			// Each id must exist in the layout; for a missing one findViewById returns null and
			// setOnClickListener throws.
			final TextView choice = (TextView) dlg.getWindow().findViewById(id);
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// obj is the label text, so the receiver gets the wording from the layout and
					// not an index.
					Message msg = handler.obtainMessage(what, choice.getText().toString());
					handler.sendMessage(msg);
					dlg.dismiss();
				}
			});
		}
	}

	/** 选择设备类型：HMD、DIGO-S2、DIGO-S3 */
	public static void showDeviceSelectDialog(Handler handler, int what, Activity activity) {
		AlertDialog dlg = show(activity, R.layout.dialog_device_select);
		bindChoices(dlg, handler, what, R.id.tv_device_general, R.id.tv_device_qualcomm, R.id.tv_device_juli);
	}

	/** 选择报警距离：近、中、远 */
	public static void showAlarmDistSelectDialog(Handler handler, int what, Activity activity) {
		AlertDialog dlg = show(activity, R.layout.dialog_alarm_dist_select);
		bindChoices(dlg, handler, what, R.id.tv_alertdialog_select_0, R.id.tv_alertdialog_select_1,
				R.id.tv_alertdialog_select_album);
	}

	/** 提示对话框，确定时发送 what */
	public static void showSimpleHintDialog(final Handler handler, final int what, Activity activity, String text,
			int textSize) {
		final AlertDialog dlg = show(activity, R.layout.dialog_simple_clear_hint);
		Window window = dlg.getWindow();
		TextView tvHint = (TextView) window.findViewById(R.id.tv_simple_hint);
		tvHint.setText(text);
		// setTextSize with one argument takes sp units.
		tvHint.setTextSize(textSize);
		window.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(what);
				dlg.dismiss();
			}
		});
		window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/** 蓝牙设备列表，点击后发送 what，obj 为所选设备 */
	public static void showDeviceListViewDialog(Activity activity, final Handler handler,
			final LinkedList<BluetoothDevice> devices, final int what) {
		final AlertDialog dlg = show(activity, R.layout.dialog_select_other);
		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : devices) {
			names.add(device.getName());
		}
		ListView lvRegion = (ListView) dlg.getWindow().findViewById(R.id.lv_region);
		lvRegion.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_arrayadapter_simple,
				R.id.tv_item_arrayadapter_region, names));
		lvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The positions line up because names was built in the same order as devices, so
				// the list must not change while the dialog is open.
				handler.sendMessage(handler.obtainMessage(what, devices.get(position)));
				dlg.dismiss();
			}
		});
	}
}
