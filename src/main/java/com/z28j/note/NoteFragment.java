/*
 * Shows a note as an EditText inside a scroll view, optionally loaded from a file and saved back
 * to it. The setters store content, text size, editability and file path in fields and touch the
 * editor only once it exists. Values set before createContentView are therefore applied there or
 * replayed by onContentReady. loadFile reads the file in a background Task, shows the text and
 * installs a right action button whose click writes the editor text back to the path in another
 * Task. The save outcome is reported by a toast and to the optional Callback.
 */
package com.z28j.note;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.base.BaseScrollView;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ToastUtils;

import java.io.File;

public class NoteFragment extends PageFragment
{
	public interface Callback {
		public void onResult(boolean success);
	}

	private ScrollView scrollView;

	private TextView editor;

	private String content;


	private float textSize = 18;

	private boolean editable = true;

	private String filePath;

	private Callback listener;

	@Override
	public void onPageLeave()
	{
		super.onPageLeave();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState)
	{
		scrollView = new BaseScrollView(getSafeActivity());
		editor = new EditText(getSafeActivity());
		scrollView.addView(editor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.setBackgroundResource(R.color.b4);
		// Ten density-independent pixels, e.g. 20 px at density 2.0.
		int pading = (int) (10 * getResources().getDisplayMetrics().density);
		scrollView.setPadding(0, 0, 0, 0);
		editor.setPadding(pading, pading, pading, pading);

		scrollView.setScrollbarFadingEnabled(true);
		editor.setTextSize(textSize);
		editor.setLineSpacing(0, 1.5f);
		editor.setTextColor(Color.rgb(99, 98, 94));
		editor.setBackgroundColor(Color.TRANSPARENT);
		FontUtil.applyFont(editor);
		setContent(content);
		return scrollView;
	}

	@Override
	protected String getPageName()
	{
		return "NoteFragment";
	}

	public void setTextSize(float textSize)
	{
		this.textSize = textSize;
		if (editor != null)
		{
			editor.setTextSize(this.textSize);
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public void applyTheme(ThemeColors themeColors)
	{
		super.applyTheme(themeColors);
		// Dereferences editor, so this relies on createContentView having run.
		editor.setTextColor(themeColors.dividerColor);
	}

	public void setContent(String content)
	{
		this.content = content;
		if (editor != null && this.content != null)
		{
			// Text of 80000 characters or more is announced by a toast and set 350 ms later
			// through a post on the editor, instead of immediately.
			if (content.length() < 80000) {
				editor.setText(content);
			} else {
				ToastUtils.showToastRes(R.string.g2);
				setActionBarAnimated(true, 100);
				final String finalContent = content;
				editor.postDelayed(new Runnable() {
					@Override
					public void run() {
						editor.setText(finalContent);
						setGoBackVisible(true);
					}
				}, 350);
			}
		}
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		if (editor != null)
		{
			editor.setEnabled(editable);
		}
	}

	@Override
	public void onContentReady()
	{
		setContent(content);
		// Runs after setContent, so a loaded file's text replaces the stored content once the read
		// finishes.
		loadFile(filePath);
		setTextSize(textSize);
		setEditable(editable);
	}

	public void loadFile(String filePath)
	{
		this.filePath = filePath;
		// While activityCreated is false only the path is kept; onContentReady calls loadFile
		// again with it.
		if (!activityCreated)
		{
			return;
		}
		if (!FileUtils.isValidFilePath(this.filePath))
		{
			return;
		}
		final File file = new File(this.filePath);
		if (file.isFile() == false)
		{
			return;
		}
		setActionBarAnimated(true, 100);
		TaskRunner.execute(requestManager,new Task(){
			@Override
			public Object doInBackground() {
				content = FileUtils.readString(file);
				return null;
			}

			@Override
			public void onResult(Object rtn) {
				// A read that yields null leaves the page unchanged and installs no save button.
				if (content == null)
				{
					return;
				}
				setContent(content);
				setGoBackVisible(true);
				setRightButton(new ActionItem(R.string.k1, DensityUtils.dpToPx(11),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								setActionBarAnimated(true, 100);
								TaskRunner.execute(requestManager, new Task() {
									@Override
									public Object doInBackground() {
										// Reads the filePath field at click time, so a later
										// loadFile call changes where this save writes.
										return FileUtils.writeString(
												new File(NoteFragment.this.filePath), editor.getText().toString());
									}

									@Override
									public void onResult(Object rtn) {
										// A null result skips the toast and the listener;
										// otherwise it is unboxed as the success flag.
										if (rtn == null) {
											return;
										}
										boolean success = (boolean) rtn;
										setGoBackVisible(true);
										ToastUtils.showToastRes(success?R.string.bx:R.string.fc);
										if (listener != null) {
											listener.onResult(success);
										}
									}
								});
							}
						}));
			}
		});
	}
}
