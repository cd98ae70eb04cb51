/*
 * Loads the emoji list from assets once into a map from code to drawable name, keeping the file's
 * order. getExpressionString scans text for bracketed codes and replaces each known one with an
 * ImageSpan. createFaceGrid shows the same codes in file order and inserts the converted code at
 * the cursor. Both methods load the list first, so either can be called first.
 */
package com.ralsadex.xiaohuaidan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码(如"[微笑]")转换成表情图片。表情列表在assets/emoji中，每行"图片名,代码"。
 */
public class FaceConversionUtil {
	/**
	 * Matches a bracketed run that contains no brackets. "[a][b]" gives two matches, and "[[a]]"
	 * matches only the inner "[a]".
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");
	/**
	 * Created lazily by the synchronized getInstace, so concurrent first calls share a single
	 * instance.
	 */
	private static FaceConversionUtil instance;
	/** 表情代码 -> 图片名 */
	private final LinkedHashMap<String, String> faces = new LinkedHashMap<String, String>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/** 读取表情列表，只读一次 */
	public synchronized void getFileText(Context context) {
		// The map is empty only before the first successful read, so a missing or unreadable file
		// is tried again on every call.
		if (!faces.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line is split on commas after trimming. Blank lines, and lines with more or
				// fewer than two parts such as "a,b,c", are skipped.
				String[] face = line.trim().split(",");
				if (face.length == 2) {
					faces.put(face[1], face[0]);
				}
			}
			reader.close();
		} catch (Exception e) {
			// A failure is only logged, and only in debug builds; any lines read before it stay in
			// the map.
			Logger.d("FaceConversionUtil", "表情列表读取失败：" + e);
		}
	}

	/** 把文字中的表情代码换成表情图片 */
	public SpannableString getExpressionString(Context context, String text) {
		getFileText(context);
		// null text is treated as empty, so the result is never null.
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Matcher matcher = FACE.matcher(spannable);
		while (matcher.find()) {
			// A code missing from the map, or with no matching drawable, stays as plain text.
			Drawable drawable = getFace(context, matcher.group());
			if (drawable != null) {
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the image out of the
				// span.
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private Drawable getFace(Context context, String code) {
		String name = faces.get(code);
		// getIdentifier returns 0 when no drawable has that name; an unknown code is also mapped
		// to 0, so both cases return null.
		int id = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		if (id == 0) {
			return null;
		}
		Drawable drawable = context.getResources().getDrawable(id);
		// ImageSpan draws within the drawable's bounds, which start empty, so they are set to the
		// drawable's intrinsic size.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}

	/** 表情选择网格：点选的表情插入到输入框的光标处 */
	public GridView createFaceGrid(final Context context, final EditText editText) {
		getFileText(context);
		// Takes a snapshot of the codes in file order when the grid is built; later changes to the
		// map do not reach this grid.
		final List<String> codes = new ArrayList<String>(faces.keySet());
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return codes.size();
			}

			public Object getItem(int position) {
				return codes.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, android.view.ViewGroup parent) {
				ImageView view = new ImageView(context);
				view.setImageDrawable(getFace(context, codes.get(position)));
				view.setContentDescription(codes.get(position));
				view.setPadding(8, 8, 8, 8);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelectionStart returns -1 when the field has no selection; clamping turns
				// that into 0, so the emoji goes at the start.
				int cursor = Math.max(0, editText.getSelectionStart());
				// The converted SpannableString is inserted, so the image span comes along with
				// the code text.
				editText.getText().insert(cursor, getExpressionString(context, codes.get(position)));
			}
		});
		return grid;
	}
}
