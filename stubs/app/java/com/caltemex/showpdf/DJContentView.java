package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import dallaVex.DallaVexUtil;

/**
 * Stand-in for the vendor SDK's document view (it can't be had): shows the open document's
 * current page, fitted into the view, as the engine draws it, and hands the screens' calls on to
 * dallaVex.DallaVexUtil. In handwriting (action 4) touches become pen strokes; in field editing
 * (action 7) a tap on an editable field makes it the current node, with its rectangle on screen
 * (getLuruText) and its value put into the input bar.
 */
public class DJContentView extends View {
	public boolean canEditText;
	public boolean canInsertText;
	public String currNodeName;

	private final DallaVexUtil obj = new DallaVexUtil();
	private int currAction = OperType.NONE;
	private int currPage;
	private Rect luruText = new Rect();
	private List<String> editNodes = new ArrayList<String>();
	private EditText editTextNote;
	private Bitmap pageBmp;

	public DJContentView(Context context) {
		super(context);
	}

	public int setValue(String name, String value) {
		return obj.setValue(obj.objID, name, value);
	}

	public int openTempFile(String path) {
		int id = obj.openTempFile(path);
		opened();
		return id;
	}

	public int openFile(String path) {
		int id = obj.openFile(path);
		opened();
		return id;
	}

	private void opened() {
		currPage = 0;
		obj.gotoPageNew(currPage);
		invalidate();
	}

	public int login(String user, int type, String pwd) {
		return obj.login(obj.objID, user, type, pwd);
	}

	public int setPenProp(int width, int color) {
		return obj.setPenProp(width, color);
	}

	public int getCurrAction() {
		return currAction;
	}

	public void setCurrAction(int action) {
		currAction = action;
	}

	public void setEditNodes(List<String> names) {
		editNodes = names;
	}

	public void setEditTextNote(EditText editText) {
		editTextNote = editText;
	}

	public Rect getLuruText() {
		return luruText;
	}

	public int[] getPageXY(int x, int y) {
		float s = scale();
		return new int[]{Math.round(x / s), Math.round(y / s)};
	}

	public int getCurrPage() {
		return currPage;
	}

	public int getPageCount() {
		return obj.numPages;
	}

	public void changePage(int delta) {
		currPage = Math.max(0, Math.min(obj.numPages - 1, currPage + delta));
		obj.gotoPageNew(currPage);
		invalidate();
	}

	public int insertNote(String name, int type, int page, int x, int y, int w, int h) {
		return obj.insertNote(obj.objID, name, type, page, x, y, w, h);
	}

	public String getValueEx(String name, int type, String value, int index, String mime) {
		return obj.getValueEx(obj.objID, name, type, value, index, mime);
	}

	public int saveFile(String path) {
		return obj.saveFile(obj.objID, path);
	}

	public void undoAll(boolean all) {
		obj.undoAll(obj.objID);
		invalidate();
	}

	/** Seals the current page at three quarters of its width and height. */
	public int addSeal(String selPath, String pfxPath, String pfxPwd, int sealMode) {
		boolean done = obj.addSealNew(currPage, (int) (obj.pageWidth * 3 / 4), (int) (obj.pageHeight * 3 / 4),
				selPath, pfxPath, pfxPwd, "1", sealMode);
		invalidate();
		return done ? 1 : 0;
	}

	public void freshPDF() {
		invalidate();
	}

	public void setScreeanChange(boolean changed) {
		requestLayout();
		invalidate();
	}

	public void disposeResource() {
		pageBmp = null;
	}

	/** Screen pixels per page unit, the page fitted into the view; 0 while nothing is open. */
	private float scale() {
		if (obj.objID == 0 || obj.pageWidth <= 0 || obj.pageHeight <= 0) {
			return 0;
		}
		return Math.min(getWidth() / obj.pageWidth, getHeight() / obj.pageHeight);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float s = scale();
		if (s <= 0) {
			return;
		}
		if (pageBmp == null || pageBmp.getWidth() != getWidth() || pageBmp.getHeight() != getHeight()) {
			pageBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}
		obj.setAndroidPageInfo(obj.objID, obj.pageWidth * s, obj.pageHeight * s, 0, 0, getWidth(), getHeight());
		obj.attachPageBmp(pageBmp, obj.objID);
		obj.drawAndroidPage(obj.objID);
		obj.detachPageBmp(pageBmp, obj.objID);
		canvas.drawBitmap(pageBmp, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float s = scale();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (s <= 0) {
			return true;
		}
		if (currAction == OperType.WRITE) {
			obj.drawPen(obj.objID, action, event.getX() / s, event.getY() / s, (int) (event.getPressure() * 255));
			invalidate();
		} else if (currAction == OperType.EDITTEXT && action == MotionEvent.ACTION_UP) {
			// hitTest answers "name,x,y,width,height" of the field under the point, or ""
			String[] hit = obj.hitTest(obj.objID, (int) (event.getX() / s), (int) (event.getY() / s)).split(",");
			canEditText = editNodes.contains(hit[0]);
			if (canEditText) {
				currNodeName = hit[0];
				int x = Integer.parseInt(hit[1]), y = Integer.parseInt(hit[2]);
				luruText = new Rect(Math.round(x * s), Math.round(y * s), Math.round((x + Integer.parseInt(hit[3])) * s),
						Math.round((y + Integer.parseInt(hit[4])) * s));
				String value = getValueEx(currNodeName, 2, "", 0, "");
				if (editTextNote != null) {
					editTextNote.setText(value.startsWith("errorcode") ? "" : value);
				}
			}
		}
		return true;
	}
}
