/*
 * Runs the about screen: app version, share, rating, user guide and protocol entries, and an
 * update check. The first handleData starts a GetSoftVersion thread that asks the server for the
 * latest version and reports through mHandler, which updates the progress bar and version text and
 * sets canUpdate. Tapping check-update either runs the check again or, when a newer version was
 * found, offers a download. downloadRunnable then streams the APK to external storage on its own
 * thread, posts progress to mHandler, and shows the install prompt from that thread through its
 * own Looper. onDestroy stops the copy loop through the shared count field.
 */
package com.prilalio.snowleopard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalio.snowleopard.R;
import com.prilalio.snowleopard.api.Network2;
import com.prilalio.snowleopard.utils.Utils;
import com.prilalio.snowleopard.utils.VersionUtils;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class AboutActivity extends BaseActivity {
	private boolean isFirstOpen = true;
	private boolean canUpdate = false;
	private boolean isLoaded = false;
	private boolean isFromMain;// 是否从Main进入

	/**
	 * Download address of the new APK, filled from versionInfo[1] by the version check.
	 */
	private String URL;

	private File file;
	private ProgressDialog mProgressDialog;
	private ProgressBar mPbar;
	private TextView mNewVerInfo;
	/**
	 * Server version data: index 0 is the version name, 1 the download URL, 2 the release time and
	 * 3 the feature notes.
	 */
	private String[] versionInfo;
	private String current_version;
	private Thread loadVersion;
	/**
	 * Volatile because the download thread reads it in its copy loop while onDestroy writes it on
	 * the main thread.
	 */
	volatile double count;
	private DecimalFormat df;
	boolean readyToInstall = false;
	String fileName;
	private Runnable downloadRunnable = new Runnable() {

		@Override
		public void run() {
			// The thread gets its own Looper so offerInstall can build dialogs here; Looper.loop
			// in the finally block keeps the thread serving them until a dismiss listener or the
			// finishing branch quits it.
			Looper.prepare();
			mHandler.sendEmptyMessage(2);
			readyToInstall = false;
			df = new DecimalFormat("#.#");
			// The timestamp in the name keeps repeated downloads of the same version from
			// overwriting each other.
			fileName = "" + getString(R.string.app_name) + "_V" + versionInfo[0] + "_" + System.currentTimeMillis() + ".apk";
			File temp = new File("//sdcard//" + getString(R.string.app_name) + "//download");
			if (!temp.exists())
				temp.mkdirs();

			file = new File(temp.getAbsolutePath() + "//" + fileName);
			try {
				URL url = new URL(URL);
				HttpURLConnection con = null;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					con = (HttpURLConnection) url.openConnection();
					is = con.getInputStream();
					int i = 0;
					int length = con.getContentLength();
					float loadFileSize = 0;
					fileOutputStream = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					con.connect();
					// count 在 onDestroy 中被置为 101 以中止下载
					count = 0;
					// A status of 400 or above skips the copy loop entirely.
					if (con.getResponseCode() >= 400) {
						Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
					} else {
						while (count <= 100) {
							if (is != null) {
								int numRead = is.read(buf);
								// A read count of zero or less marks the end of the stream.
								if (numRead <= 0) {
									break;
								} else {
									fileOutputStream.write(buf, 0, numRead);
									loadFileSize = loadFileSize + numRead;
									i++;
									// Progress is posted once every 100 reads (up to about 100 KB
									// with this 1 KB buffer), and only when the length is known;
									// for example 512000 of 2048000 bytes gives 25.0, which #.#
									// formats as 25.
									if (i == 100 && length > 0) {
										i = 0;
										Message msg = new Message();
										msg.what = 6;
										Bundle b = new Bundle();
										String size = df.format(loadFileSize / length * 100);
										b.putString("size", size);
										msg.setData(b);
										mHandler.sendMessage(msg);
									}
								}
							} else {
								break;
							}
						}
					}
					con.disconnect();
					fileOutputStream.close();
					is.close();
					readyToInstall = true;

				} catch (IOException e) {
					e.printStackTrace();
					readyToInstall = false;
				} finally {
					Utils.closeQuietly(fileOutputStream);
					Utils.closeQuietly(is);
					if (con != null)
						con.disconnect();
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				readyToInstall = false;
			} finally {
				// Runs on every path, so the progress dialog is dismissed and a success or failure
				// prompt follows even after an exception.
				mHandler.sendEmptyMessage(8);
				offerInstall(readyToInstall);
				Looper.loop();
			}
		}
	};

	private GetSoftVersion getSoftVersion;

	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			Bundle bundle = Network2.getSoftVersion(Network2.VersionType);
			// When the bundle is null, no follow-up message is sent.
			if (bundle != null) {
				// substring(6) drops the six-character error: prefix, and the rest is shown as a
				// toast through message 4.
				if (bundle.getString("Result").startsWith("error:")) {
					result = bundle.getString("Result").substring(6);
					mHandler.sendEmptyMessage(4);
				} else if (bundle.getString("Result").equals("0")) {
					isLoaded = false;
					result = bundle.getString("Reason");
					mHandler.sendEmptyMessage(5);
				} else {
					versionInfo = bundle.getStringArray("versionInfo");
					URL = versionInfo[1];
					mHandler.sendEmptyMessage(3);
					isLoaded = true;
				}
			}
		}
	}

	private String result = "";

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 开始检测
				mNewVerInfo.setVisibility(View.GONE);
				mPbar.setVisibility(View.VISIBLE);
				break;
			case 2:// 开始下载
				mProgressDialog = ProgressDialog.show(mContext, "温馨提示", "正在下载新版...", false, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 3:// 检测成功
				mPbar.setVisibility(View.GONE);
				// Dots are stripped and the digits compared as integers: current 2.0.5 becomes 205
				// and server 2.1.0 becomes 210, so 210 > 205 reports a new version and sets
				// canUpdate.
				int curVerNum = Integer.parseInt(current_version.replace(".", ""));
				int targetVerNum = Integer.parseInt(versionInfo[0].replace(".", ""));
				if (targetVerNum <= curVerNum) {
					mNewVerInfo.setText("已是最新版");
					mNewVerInfo.setVisibility(View.VISIBLE);
					canUpdate = false;
				} else {
					mNewVerInfo.setText("发现新版: v" + versionInfo[0]);
					mNewVerInfo.setVisibility(View.VISIBLE);
					canUpdate = true;
				}
				break;
			// Messages 4 and 5 both show the text stored in result and hide the progress bar.
			case 4:
				mToast.toastMsg(result);
				mPbar.setVisibility(View.GONE);
				break;
			case 5:
				mToast.toastMsg(result);
				mPbar.setVisibility(View.GONE);
				break;
			// Progress text from the download thread, already formatted as a percentage.
			case 6:
				String percent = msg.getData().getString("size");
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("正在下载新版本..." + "(" + percent + "%)");
				}
				break;
			// Sent from the download's outer finally block on every outcome.
			case 8:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_about1);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		current_version = VersionUtils.getVersionName();
		if (savedInstanceState != null) {
			// 如果有保存的状态，读取isFromMain，在app因内存不足被回收时恢复isFromMain的值
			isFromMain = savedInstanceState.getBoolean("isFromMain", false);
		} else {
			isFromMain = getIntent().getBooleanExtra("isFromMain", false);
		}

		String targetUrl = "http://www.smartcar.example";
		String title = "我正在使用【智能掌控】";
		String msgContext = "智能车掌控";

		String weiboShareText = msgContext + "小伙伴快来体验吧:" + targetUrl;

		// Sets the title, text, image and link used later by the share entry in onClick.
		setUMShareConfig(title, msgContext, new UMImage(mContext, R.drawable.ic_launcher), targetUrl, weiboShareText);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存状态时，保存isFromMain的值
		outState.putBoolean("isFromMain", isFromMain);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void initViews() {
		super.setupActionBar(getText(R.string.settings_about).toString(), 1, R.drawable.ic_actionbar_back, -1, R.drawable.ic_home_actionbar_bg, -1);
		TextView tv = (TextView) findViewById(R.id.tv_mg_protocol);
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.setText("<星途服务使用协议>");
		mPbar = (ProgressBar) findViewById(R.id.pbar);
		mNewVerInfo = (TextView) findViewById(R.id.tv_newver_info);
		((TextView) findViewById(R.id.app_version)).setText(current_version);
	}

	private void exit() {
		finish();
		// The custom exit animation is used only when the screen was opened from the main screen.
		if (isFromMain) {
			overridePendingTransition(R.anim.appear_prompt, R.anim.push_out_from_top);
		}
	}

	@Override
	public void onBackPressed() {
		exit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_ab_left_btn:
			exit();
			break;
		case R.id.rl_check_update:
		case R.id.rl_func_intro:
			// canUpdate is true only after a check found a newer version; otherwise the tap runs
			// the check again, and a later tap can offer the download.
			if (canUpdate) {

				new AlertDialog.Builder(mContext).setTitle("温馨提示").setMessage("最新版本号：" + versionInfo[0] + "\n发布时间：" + versionInfo[2] + "\n新版特性：" + versionInfo[3]).setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						douwnload();
					}
				}).show();
			} else {
				checkUpdate();
			}
			break;
		case R.id.rl_share_this_app:
			mUMController.openShare((Activity) mContext, false);
			break;
		case R.id.rl_rate_me:
			try {
				// The market scheme opens this app's store page; when no app can handle it, the
				// ActivityNotFoundException is caught and a toast is shown.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "您的手机未安装应用市场!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.rl_user_guide:
			Intent guideIntent = new Intent(mContext, GuideActivity.class);
			guideIntent.putExtra("isFromAbout", true);
			startActivity(guideIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleData() {
		// 只在第一次进入界面时自动检测更新
		if (isFirstOpen) {
			checkUpdate();
			isFirstOpen = false;
		}
	}

	private void douwnload() {
		// The download needs mounted external storage; otherwise only a toast is shown.
		if (ExistSDCard()) {
			loadVersion = new Thread(downloadRunnable);
			loadVersion.start();
		} else {
			Toast.makeText(mContext, "未检测到sd卡，请插入sd卡后再进行更新", Toast.LENGTH_SHORT).show();
		}
	}

	private void checkUpdate() {
		// Each call starts a new thread, even if an earlier check is still running.
		getSoftVersion = new GetSoftVersion();
		getSoftVersion.start();
	}

	private boolean ExistSDCard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	private void offerInstall(boolean ready) {
		DialogInterface.OnDismissListener quitOnDismiss = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Quits the download thread's Looper, ending Looper.loop in downloadRunnable so
				// that thread can finish.
				Looper.myLooper().quit();
			}
		};
		// When the activity is finishing no dialog is shown, and the Looper is quit at once so the
		// thread does not stay in its loop.
		if ((!((Activity) mContext).isFinishing()) & (ready == true)) {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("下载完成，已保存为" + file.getAbsolutePath() + "，是否安装?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					openFile(file);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show().setOnDismissListener(quitOnDismiss);
		} else if (!((Activity) mContext).isFinishing()) {
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("下载失败，请重新下载").setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show().setOnDismissListener(quitOnDismiss);
		} else
			Looper.myLooper().quit();
	}

	public void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type with a file Uri hands the downloaded file to an installer; NEW_TASK
		// lets it start from the stored context.
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(Uri.fromFile(f), type);
		mContext.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		readyToInstall = false;// 取消下载
		// Any value above 100 makes the download loop exit at its next check.
		count = 101;
		if (loadVersion != null)
			loadVersion.interrupt();
		super.onDestroy();
	}

}
