package com.prinetro.qilin.view;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

/**
 * Span that takes the underline off the text it covers, e.g. the clickable names in a comment.
 */
public class NoUnderlineSpan extends UnderlineSpan {

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}
}
