package com.prinetro.qilin.model;

import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Pairs a local image path with a selection flag and the ImageView that shows it, so a change in
 * selection can be redrawn on that view.
 */
public class BackImg implements Serializable
{

	private static final long serialVersionUID = 1L;

	private String localPath;

	private boolean isSelected;
	
	private ImageView iv;

	public BackImg(String localPath)
	{
		this.localPath = localPath;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public void setLocalPath(String localPath)
	{
		this.localPath = localPath;
	}

	public ImageView getIv()
	{
		return iv;
	}

	/**
	 * Does nothing until a view is attached through setIv(View). When selected, it paints selectId
	 * as the background; when not selected, it clears that background.
	 */
	public void setIv(int selectId)
	{
		if (iv != null)
		{
			if (isSelected)
			{
				iv.setBackgroundResource(selectId);
			} else
			{
				iv.setBackgroundResource(0);
			}

		}
	}

	public void setIv(View iv)
	{
		this.iv = (ImageView) iv;
	}
}
