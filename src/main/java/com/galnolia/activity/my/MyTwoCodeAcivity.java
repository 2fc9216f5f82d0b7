/*
 * Shows the current doctor's card: avatar, name with job, hospital with department, and a QR code
 * for CODE_URL followed by that doctor's userid. qrBitmap encodes the text with the ZXing encoder
 * at the lowest error-correction level and paints each module as a square of pixels inside a white
 * border.
 */
package com.galnolia.activity.my;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Collections;

/**
 * 我的二维码：头像、姓名、医院科室，以及指向下载页（带我的userid）的二维码
 */
public class MyTwoCodeAcivity extends BaseTwoActivity {
	private static final String CODE_URL = "http://m.doctorapp.example/doctor/download/index.html?userid=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_my_two_code);
		MyUtils.setStatusBarHeight(this);
		((TextView) findViewById(R.id.head_title)).setText(R.string.n_my_two_code);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MyUtils.outActicity(MyTwoCodeAcivity.this);
			}
		});
		// Read from DataManger.doctor, which must be set before this screen opens.
		Doctor doctor = DataManger.doctor;
		ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(doctor.getHeadurl()),
				(CircleImg) findViewById(R.id.my_code_head), MyUtils.getOptions());
		((TextView) findViewById(R.id.my_code_name)).setText(doctor.getRealname() + "\t\t" + MyUtils.obj2String(doctor.getJob()));
		((TextView) findViewById(R.id.my_code_hospital)).setText(MyUtils.obj2String(doctor.getHospital()) + "\t" + MyUtils.obj2String(doctor.getDept()));
		try {
			((ImageView) findViewById(R.id.my_code_image)).setImageBitmap(qrBitmap(CODE_URL + doctor.getUserid(), 8));
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二维码图片：每个模块scale像素，四周留4个模块的空白
	 */
	private static Bitmap qrBitmap(String text, int scale) throws WriterException {
		// Level L gives the fewest modules for a given text, and the UTF-8 hint lets non-ASCII
		// characters encode.
		QRCode code = Encoder.encode(text, ErrorCorrectionLevel.L, Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		ByteMatrix modules = code.getMatrix();
		// Adds 4 blank modules on each side, so a 25×25 symbol at scale 8 gives (25 + 8) × 8 = 264
		// pixels square.
		int width = (modules.getWidth() + 8) * scale;
		int[] pixels = new int[width * width];
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < width; x++) {
				// Maps a pixel back to its module, shifted by the 4-module margin; negative or
				// too-large indices fall in the margin and stay white.
				int my = y / scale - 4, mx = x / scale - 4;
				// ByteMatrix.get takes x first, then y.
				boolean dark = my >= 0 && mx >= 0 && my < modules.getHeight() && mx < modules.getWidth() && modules.get(mx, my) == 1;
				pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
	}
}
