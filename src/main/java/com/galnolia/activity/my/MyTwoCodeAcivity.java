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

import java.io.UnsupportedEncodingException;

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
		Doctor doctor = DataManger.doctor;
		ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(doctor.getHeadurl()),
				(CircleImg) findViewById(R.id.my_code_head), MyUtils.getOptions());
		((TextView) findViewById(R.id.my_code_name)).setText(doctor.getRealname() + "\t\t" + MyUtils.obj2String(doctor.getJob()));
		((TextView) findViewById(R.id.my_code_hospital)).setText(MyUtils.obj2String(doctor.getHospital()) + "\t" + MyUtils.obj2String(doctor.getDept()));
		try {
			((ImageView) findViewById(R.id.my_code_image)).setImageBitmap(
					qrBitmap(qrEncode((CODE_URL + doctor.getUserid()).getBytes("UTF-8")), 8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 模块矩阵转为图片，每个模块scale像素，四周留4个模块的空白
	 */
	private static Bitmap qrBitmap(boolean[][] modules, int scale) {
		int width = (modules.length + 8) * scale;
		int[] pixels = new int[width * width];
		for (int y = 0; y < width; y++) {
			for (int x = 0; x < width; x++) {
				int my = y / scale - 4, mx = x / scale - 4;
				boolean dark = my >= 0 && mx >= 0 && my < modules.length && mx < modules.length && modules[my][mx];
				pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
	}

	/**
	 * 二维码编码：字节模式，纠错级别L，版本1-5（最多106字节，单个纠错块），固定掩码0
	 * 返回 [行][列]，true为深色模块
	 */
	static boolean[][] qrEncode(byte[] text) {
		int[] totalCodewords = {26, 44, 70, 100, 134};
		int[] ecCodewords = {7, 10, 15, 20, 26};
		int v = 0;
		while (totalCodewords[v] - ecCodewords[v] < text.length + 2) {
			if (++v == totalCodewords.length) {
				throw new IllegalArgumentException("text too long");
			}
		}
		int dataLen = totalCodewords[v] - ecCodewords[v], ecLen = ecCodewords[v];
		int size = 21 + 4 * v;
		// 数据码字：模式0100、8位长度、数据、结束符，再用0xEC/0x11补齐
		byte[] codewords = new byte[totalCodewords[v]];
		int bit = putBits(codewords, 0, 4, 4);
		bit = putBits(codewords, bit, text.length, 8);
		for (byte b : text) {
			bit = putBits(codewords, bit, b & 0xFF, 8);
		}
		for (int i = (Math.min(bit + 4, dataLen * 8) + 7) / 8, pad = 0xEC; i < dataLen; i++, pad ^= 0xEC ^ 0x11) {
			codewords[i] = (byte) pad;
		}
		// 纠错码字：GF(256)上的里德-所罗门余式
		int[] exp = new int[512], log = new int[256];
		for (int i = 0, x = 1; i < 255; i++, x = (x << 1) ^ ((x & 0x80) != 0 ? 0x11D : 0)) {
			exp[i] = exp[i + 255] = x;
			log[x] = i;
		}
		int[] gen = new int[ecLen + 1];
		gen[0] = 1;
		for (int i = 0; i < ecLen; i++) {
			for (int j = i + 1; j > 0; j--) {
				gen[j] ^= gen[j - 1] == 0 ? 0 : exp[log[gen[j - 1]] + i];
			}
		}
		int[] rem = new int[ecLen];
		for (int i = 0; i < dataLen; i++) {
			int factor = (codewords[i] & 0xFF) ^ rem[0];
			System.arraycopy(rem, 1, rem, 0, ecLen - 1);
			rem[ecLen - 1] = 0;
			for (int j = 0; factor != 0 && j < ecLen; j++) {
				rem[j] ^= gen[j + 1] == 0 ? 0 : exp[log[gen[j + 1]] + log[factor]];
			}
		}
		for (int j = 0; j < ecLen; j++) {
			codewords[dataLen + j] = (byte) rem[j];
		}
		// 功能图形：定位、分隔、时序、校正图形和固定深色模块；格式信息区预留
		boolean[][] m = new boolean[size][size], fixed = new boolean[size][size];
		for (int[] c : new int[][]{{0, 0}, {size - 7, 0}, {0, size - 7}}) {
			for (int dy = -1; dy <= 7; dy++) {
				for (int dx = -1; dx <= 7; dx++) {
					int y = c[0] + dy, x = c[1] + dx;
					if (y >= 0 && x >= 0 && y < size && x < size) {
						int d = Math.max(Math.abs(dx - 3), Math.abs(dy - 3));
						set(m, fixed, y, x, d != 2 && d <= 3);
					}
				}
			}
		}
		for (int i = 8; i < size - 8; i++) {
			set(m, fixed, 6, i, i % 2 == 0);
			set(m, fixed, i, 6, i % 2 == 0);
		}
		if (v > 0) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dx = -2; dx <= 2; dx++) {
					set(m, fixed, size - 7 + dy, size - 7 + dx, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
				}
			}
		}
		// 格式信息：纠错级别L(01)、掩码0，BCH(15,5)后与0x5412异或
		int format = 1 << 3, rest = format << 10;
		for (int i = 14; i >= 10; i--) {
			if ((rest >> i & 1) != 0) {
				rest ^= 0x537 << (i - 10);
			}
		}
		format = ((format << 10) | rest) ^ 0x5412;
		for (int i = 0; i < 15; i++) {
			boolean dark = (format >> i & 1) != 0;
			set(m, fixed, i < 6 ? i : i < 8 ? i + 1 : 8, i < 8 ? 8 : i == 8 ? 7 : 14 - i, dark);
			set(m, fixed, i < 8 ? 8 : size - 15 + i, i < 8 ? size - 1 - i : 8, dark);
		}
		set(m, fixed, size - 8, 8, true);
		// 数据按两列一组从右下角蛇形放置，偶数位置(行+列)取反（掩码0）
		int index = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			for (int vert = 0; vert < size; vert++) {
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
					if (!fixed[y][x]) {
						boolean dark = index < codewords.length * 8 && (codewords[index >> 3] >> (7 - (index & 7)) & 1) != 0;
						m[y][x] = dark ^ ((x + y) % 2 == 0);
						index++;
					}
				}
			}
		}
		return m;
	}

	private static int putBits(byte[] buf, int bit, int value, int count) {
		for (int i = count - 1; i >= 0; i--, bit++) {
			if ((value >> i & 1) != 0) {
				buf[bit >> 3] |= 0x80 >>> (bit & 7);
			}
		}
		return bit;
	}

	private static void set(boolean[][] m, boolean[][] fixed, int y, int x, boolean dark) {
		m[y][x] = dark;
		fixed[y][x] = true;
	}
}
