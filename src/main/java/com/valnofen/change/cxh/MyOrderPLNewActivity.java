/*
 * Collects a rating, text and up to five photos for one ordered item and posts them as a comment.
 * Item fields come from the launching intent, and the photo grid starts with an add tile at
 * position 0 that grows by one map per uploaded photo. A picked photo passes through
 * onActivityResult, which scales it, and then to a worker thread that saves it under
 * /AigoAlliance/image and sends it with orderUploadFile. The worker reports back through handler
 * messages 0 (uploaded), 1 (show progress) and 2 (failed). Uploaded server paths gather in pics,
 * and the publish button sends them with the comment through newGoodsCommentsubmit.
 */
package com.valnofen.change.cxh;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnofen.change.R;
import com.valnofen.change.customviews.NoScrollGridView;
import com.valnofen.change.cxh.adapter.MyOrderPLPhotoNewAdapter;
import com.valnofen.change.cxh.service.CxhService;
import com.valnofen.change.imageloder.ImageLoaderManager;
import com.valnofen.change.topbar.TopBarManager;
import com.valnofen.change.util.CkxTrans;
import com.valnofen.change.util.HttpUtil;
import com.valnofen.change.util.ImageTools;
import com.valnofen.change.util.UserInfoContext;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的购物 评论界面
 * 
 */
public class MyOrderPLNewActivity extends Activity implements View.OnClickListener {

	private TopBarManager mTopBarManager;

	/**
	 * 好中差评
	 */
	private RadioButton radio_better, radio_modle, radio_bad;

	/**
	 * 评论发表信息
	 */
	private EditText edit_pl;

	Activity mActivity;

	private NoScrollGridView noscroll_gv;

	private MyOrderPLPhotoNewAdapter mAdapter;

	private String goods_id;

	private int eva_grade;// 好中差评等级 1为好评 0为中评 -1为差评
	private String edit_content;
	private TextView tv_plfb;

	private TextView orderinfo_pl_name;
	private ImageView orderinfo_pl_img;
	private String goods_name;
	private String goods_img;
	private String goods_type;
	private String order_id;
	private ImageLoaderManager mImageLoader;

	/**
	 * Number carried in the next photo's file name. It starts at 1 and rises only when message 0
	 * adds a photo to the grid, and the chooser opens only while it is below 6, so at most five
	 * photos are added.
	 */
	int photoi = 1;

	// 照相
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Divisor for very wide photos and for every camera shot: a 4000x3000 image divided by 4
	 * becomes 1000x750.
	 */
	private static int SCALE = 4;// 照片缩小比例
	String photoname;
	String temp_pics = "";// 上传服务器存取本地文件的地址 同时传给服务器

	String pics = "";// 上传多次图片地址的缓存，最终提交给服务器地址

	/**
	 * Backing list of the grid. Index 0 is the add tile, and each later map holds item_big_img
	 * (the scaled Bitmap), item_small_img (a 120x120 thumbnail) and item_txt (the server path).
	 */
	private ArrayList<Map> photo_list;

	Dialog big_img_dialog;

	private Dialog progressDialog;

	/**
	 * Scaled copy of the last picked photo. It is written in onActivityResult, saved and uploaded
	 * by the worker thread, and turned into a thumbnail when message 0 arrives.
	 */
	Bitmap smallBitmap = null;

	// 回调方法，在主线程中处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 上传服务器成功，获取相应的服务器文件地址并显示在界面上
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// The thumbnail is built from smallBitmap. The item is added only when temp_pics
				// holds a path other than up_fail, and each added path is appended to pics with a
				// trailing comma: "" becomes "p1.jpg," and then "p1.jpg,p2.jpg,".
				Bitmap newbmp = ImageTools.zoomBitmap(smallBitmap, 120, 120);
				if (newbmp != null) {

					if (!CkxTrans.isNull(temp_pics)
							&& !"up_fail".equals(temp_pics)) {
						pics += temp_pics + ",";

						HashMap<String, Object> temp_map = new HashMap<String, Object>();
						temp_map.put("item_big_img", smallBitmap);
						temp_map.put("item_small_img", newbmp);
						temp_map.put("item_txt", temp_pics);

						photo_list.add(temp_map);
						mAdapter.notifyDataSetChanged();
						photoi++;

					}
					Toast.makeText(mActivity, "上传成功", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				try {
					// Sent before decoding each picked photo. It stays up until message 0 or 2,
					// so no second photo is picked while this one uploads.
					progressDialog = ProgressDialog.show(
							mActivity,
							null,
							mActivity.getString(com.valnofen.change.R.string.loading));
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 2:
				// 处理上传失败
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(mActivity, "上传失败", Toast.LENGTH_LONG).show();

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tabbar_my_myorder_pl);
		mActivity = this;
		mImageLoader = new ImageLoaderManager(mActivity);
		// Every item value comes from an intent extra; a missing extra leaves the field null.
		goods_id = getIntent().getStringExtra("goods_id");
		goods_img = getIntent().getStringExtra("goods_img");
		goods_name = getIntent().getStringExtra("goods_name");
		goods_type = getIntent().getStringExtra("goods_type");
		order_id = getIntent().getStringExtra("order_id");
		// initData attaches its adapter to noscroll_gv, which initUI looks up, so initUI must run
		// first.
		initUI();
		initTopBar();
		initData();
	}

	private void initTopBar() {

		View view = findViewById(R.id.topbar_myorder_pl);

		mTopBarManager = new TopBarManager(view, this);

		mTopBarManager.setLeftImgBg(R.drawable.nsc_01);

		mTopBarManager.setRightImgVisibile(View.INVISIBLE);

		mTopBarManager.setLeftImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderPLNewActivity.this.finish();
			}
		});
		mTopBarManager.setChannelText("评价");

	}

	public void newGoodsCommentsubmit() {
		edit_content = edit_pl.getText().toString();
		edit_content = CkxTrans.replaceBlank(edit_content);

		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("goods_id", goods_id);
		params.put("goods_type", goods_type);
		params.put("content", edit_content);
		params.put("eva_grade", eva_grade);// 数字
		params.put("order_id", order_id);
		// This second goods_type put replaces the value taken from the intent, so the request
		// always carries "2".
		params.put("goods_type", "2");
		// pics ends with a comma, so its last character is cut: "p1.jpg,p2.jpg," is sent as
		// "p1.jpg,p2.jpg". With no photos, the pics key is left out.
		if (!CkxTrans.isNull(pics)) {
			params.put("pics", pics.substring(0, pics.length() - 1));// 传图片地址
		}

		HttpUtil.postTask(mActivity, new HttpUtil.NetTask<String>() {
					@Override
					public String execute() throws Exception {
						return CxhService.getInstance()
								.newGoodsCommentsubmit(
										UserInfoContext.getAigo_ID(mActivity),
										params);
					}
				}, new HttpUtil.UiTask<String>() {
					@Override
					public void execute(String result, Exception exception) {
						try {
							if (!CkxTrans.isNull(result)) {
								Map result_map = CkxTrans.getMap(result);
								// On ok, refresh_my is stored as true in the user info before the
								// screen closes; any other code keeps the screen open and shows a
								// failure toast.
								if ("ok".equals(result_map.get("code")
										.toString())) {
									Toast.makeText(mActivity, "评论成功",
											Toast.LENGTH_LONG).show();
									UserInfoContext.setUserInfoForm(mActivity,
											"refresh_my", true);
									MyOrderPLNewActivity.this.finish();
								} else {
									Toast.makeText(mActivity, "评论失败",
											Toast.LENGTH_LONG).show();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "请求服务器异常",
									Toast.LENGTH_LONG).show();
						}

					}
				}, true);

	}

	private void initUI() {
		radio_better = (RadioButton) findViewById(R.id.radio_better);
		radio_modle = (RadioButton) findViewById(R.id.radio_modle);
		radio_bad = (RadioButton) findViewById(R.id.radio_bad);
		edit_pl = (EditText) findViewById(R.id.edit_pl);
		noscroll_gv = (NoScrollGridView) findViewById(R.id.noscroll_gv);
		tv_plfb = (TextView) findViewById(R.id.tv_plfb);
		tv_plfb.setOnClickListener(this);
		orderinfo_pl_name = (TextView) findViewById(R.id.orderinfo_pl_name);
		orderinfo_pl_name.setText(goods_name);
		orderinfo_pl_img = (ImageView) findViewById(R.id.orderinfo_pl_img);
		mImageLoader.setViewImage(orderinfo_pl_img, goods_img,
				R.drawable.img_default);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		photo_list = new ArrayList<Map>();

		HashMap<String, Object> add_photo_map = new HashMap<String, Object>();
		add_photo_map.put(
				"item_small_img",
				BitmapFactory.decodeStream(getResources().openRawResource(
						R.drawable.order_add)));
		add_photo_map.put("item_big_img", "");
		add_photo_map.put("item_txt", "");
		photo_list.add(add_photo_map);

		mAdapter = new MyOrderPLPhotoNewAdapter(mActivity, photo_list);
		noscroll_gv.setAdapter(mAdapter);

		noscroll_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 is the add tile and opens the source chooser; any other position
				// shows that photo's full-size bitmap.
				if (position == 0) {

					if (photoi < 6) {

						// The file name is fixed before the chooser opens, from the user id, the
						// goods id and photoi, ending in _1.jpg for the first photo; both result
						// branches read it.
						photoname = "photo"
								+ UserInfoContext.getAigo_ID(mActivity)
								+ goods_id + "_" + photoi + ".jpg";
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setMessage("选择晒单途径");
						builder.setTitle("晒单");
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setPositiveButton("相册",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent openAlbumIntent = new Intent(
												Intent.ACTION_PICK, null);
										// 用户从相册中选择某个文件的时候设置手机中的照片的路径
										openAlbumIntent
												.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														"image/*");
										// 打开一个选择器
										startActivityForResult(openAlbumIntent,
												IMAGE_REQUEST_CODE);
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("拍照",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent openCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes its shot to this file, and the camera
										// branch of onActivityResult decodes the same path.
										Uri imageUri = Uri
												.fromFile(new File(
														Environment
																.getExternalStorageDirectory()
																.getAbsolutePath()
																+ "/AigoAlliance/image",
														photoname));
										openCameraIntent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												imageUri);
										// 要求系统相机将拍下来的照片保存在MediaStore.EXTRA_OUTPUT指定的Uri中
										startActivityForResult(
												openCameraIntent,
												CAMERA_REQUEST_CODE);
										dialog.dismiss();
									}
								});
						builder.create().show();

					} else {
						Toast.makeText(mActivity, "选择不能超过5张图片",
								Toast.LENGTH_LONG).show();
					}

				} else {
					// 显示大图

					showBigImgDialog(photo_list.get(position).get("item_big_img"));
				}
			}
		});

	}

	/**
	 * Reached only for positions above 0, whose item_big_img is a Bitmap; the add tile stores an
	 * empty string there instead.
	 */
	private void showBigImgDialog(Object item_img) {
		big_img_dialog = new Dialog(mActivity, R.style.myYYDialogTheme);
		View layout = getLayoutInflater().inflate(
				R.layout.activity_tabar_explor_fans_bigimg, null);
		ImageView btn_big_img = (ImageView) layout
				.findViewById(R.id.btn_big_img);
		btn_big_img.setImageBitmap((Bitmap) item_img);
		btn_big_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				big_img_dialog.dismiss();
			}
		});
		big_img_dialog.setContentView(layout);
		big_img_dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except RESULT_CANCELED is handled. Message 1 is sent first, so the progress
		// dialog is up during decoding and upload.
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				try {
					handler.sendEmptyMessage(1);
					ContentResolver resolver = getContentResolver();
					// If the picker returned no intent, data is null, and the exception goes to
					// the catch, which sends message 2.
					Uri originalUri = data.getData(); // 获得图片的uri

					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri); // 显得到bitmap图片

					if (photo != null) {

						// Width picks the scale. Below 1000, each side is divided by 0.5, so
						// 800x600 becomes 1600x1200. Strictly between 1000 and 2000, each side is
						// halved, so 1500x1000 becomes 750x500. A width of exactly 1000, or 2000
						// and up, uses SCALE, so 3000x2000 becomes 750x500.
						if (photo.getWidth() < 1000) {
							smallBitmap = ImageTools.zoomBitmap(photo, photo
									.getWidth() / 0.5, photo.getHeight() / 0.5);
						} else if (1000 < photo.getWidth()
								&& photo.getWidth() < 2000) {
							smallBitmap = ImageTools.zoomBitmap(photo, photo
									.getWidth() / 2, photo.getHeight() / 2);
						} else {
							smallBitmap = ImageTools.zoomBitmap(photo, photo
									.getWidth()
									/ SCALE, photo.getHeight() / SCALE);
						}
						// The decoded original is recycled once the scaled bitmap has been made
						// from it.
						photo.recycle();

						new Thread() {
							@Override
							public void run() {
								Looper.prepare();

								// The scaled bitmap is saved under photoname, and that file is
								// what orderUploadFile sends; the upload URL comes from
								// newGoodsCommentpicupload for the current user id.
								ImageTools
										.savePhotoToSDCard(
												smallBitmap,
												Environment
														.getExternalStorageDirectory()
														.getAbsolutePath()
														+ "/AigoAlliance/image/",
												photoname);

								String toUploadFileName = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/AigoAlliance/image/" + photoname;

								String newuploadpicurl = CxhService
										.getInstance()
										.newGoodsCommentpicupload(
												UserInfoContext
														.getAigo_ID(mActivity));
								temp_pics = orderUploadFile(newuploadpicurl,
										toUploadFileName);

								// Quit first, so loop() returns and the thread ends.
								Looper.myLooper().quit();
								Looper.loop();
							}
						}.start();

					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}

				break;
			case CAMERA_REQUEST_CODE:
				try {
					handler.sendEmptyMessage(1);

					// The camera saved its full-size shot at this path. It is decoded, divided by
					// SCALE, and then saved under the same file name before the upload.
					Bitmap bitmap = BitmapFactory
							.decodeFile(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/AigoAlliance/image"
									+ "/"
									+ photoname);

					smallBitmap = ImageTools.zoomBitmap(bitmap, bitmap
							.getWidth()
							/ SCALE, bitmap.getHeight() / SCALE);
					bitmap.recycle();

					new Thread() {
						@Override
						public void run() {
							Looper.prepare();

							ImageTools
									.savePhotoToSDCard(
											smallBitmap,
											Environment
													.getExternalStorageDirectory()
													.getAbsolutePath()
													+ "/AigoAlliance/image/",
											photoname);

							String toUploadFileName = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/AigoAlliance/image/" + photoname;

							String newuploadpicurl = CxhService.getInstance()
									.newGoodsCommentpicupload(
											UserInfoContext.getAigo_ID(mActivity));
							temp_pics = orderUploadFile(newuploadpicurl,
									toUploadFileName);
						}
					}.start();

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_plfb:

			// The checks run in order, and each one overwrites eva_grade; if none is checked, the
			// field keeps its last value, which is 0 before any earlier submit.
			if (radio_better.isChecked()) {
				eva_grade = 1;
			}
			if (radio_modle.isChecked()) {
				eva_grade = 0;
			}
			if (radio_bad.isChecked()) {
				eva_grade = -1;
			}
			newGoodsCommentsubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the file at srcPath as a multipart form field named photo. It returns the server path
	 * from the reply's data, up_fail when code is not ok, or null when data is empty or the
	 * request throws. It also sends handler message 0 or 2 itself.
	 */
	private String orderUploadFile(String uploadUrl, String srcPath) {
		String returnname = null;
		HttpURLConnection httpURLConnection = null;
		FileInputStream fis = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			String boundary = "******";
			URL url = new URL(uploadUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			// Chunked streaming sends the body in 128 KB chunks without first buffering the whole
			// file to learn its length.
			httpURLConnection.setChunkedStreamingMode(128 * 1024); // 128K
			// 允许输入输出流
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			// 使用POST方法
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;" + "boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(httpURLConnection
					.getOutputStream());
			// Body layout: --boundary and CRLF, then the Content-Disposition header with the
			// file's last path segment as filename, a blank line, the file bytes, CRLF, and
			// finally --boundary-- with CRLF to close the form.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"photo\"; filename=\""
					+ srcPath.substring(srcPath.lastIndexOf("/") + 1)
					+ "\""
					+ end);
			dos.writeBytes(end);

			fis = new FileInputStream(srcPath);
			// Copies 8 KB at a time; read returns -1 at end of file, which ends the loop.
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			// 读取文件
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			dos.close();

			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the reply is read and parsed as a map.
			String result = br.readLine();
			System.out.println("result=" + result);

			Map result_map = CkxTrans.getMap(result);
			// A reply without code, or an ok reply without data, throws on toString and lands in
			// the catch, which sends message 2.
			if ("ok".equals(result_map.get("code").toString())) {
				// 成功返回相应的服务器文件地址
				if (!CkxTrans.isNull(result_map.get("data").toString())) {
					returnname = result_map.get("data").toString();
					System.out.println("returnname=" + returnname);
				}
				// 先保存地址，主线程收到消息时才能读到本次上传的结果
				temp_pics = returnname;
				handler.sendEmptyMessage(0);
			} else {
				returnname = "up_fail";
				handler.sendEmptyMessage(2);
			}

			is.close();
			httpURLConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		} finally {
			// On the error path too: the file is closed, and disconnect closes the connection
			// with its streams.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return returnname;
	}

}
