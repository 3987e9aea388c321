/*
 * Each open call parses the document text into a fresh Doc under the next handle, and the text
 * must contain page.0. Every later call looks that handle up and returns 0, null, "" or an
 * errorcode when it is unknown. The current page set by gotoPage decides where new ink is placed,
 * which page hitTest searches and which page is drawn. drawAndroidPage returns 0 and draws nothing
 * until attachPageBmp has supplied a bitmap. setAndroidPageInfo sets the drawing width that scales
 * the page, so it must also be called first, or the page is drawn at zero width.
 */
package shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the vendor's native document engine libAutoDallaVexUtil (it can't be had): a
 * Robolectric shadow of dallaVex.DallaVexUtil (robolectric.properties) that replaces its
 * loadLibrary and the natives the app reaches. A document is the stand-in's own plain text, a
 * properties list in page units: "page.N=width,height" for each page, "field.NAME=page,x,y,width,
 * height,value" for each form field or note, and what signing adds, "ink.N=page|user|x,y;x,y..."
 * and "seal.N=position|seal name|user". Each handle keeps its opened document's path and values;
 * saveFile writes them out, and getValueEx answers "errorcode=-3" for an empty field.
 */
@Implements(className = "dallaVex.DallaVexUtil", isInAndroidSdk = false)
public class ShadowDallaVexUtil {
    private static int lastHandle;

    private static final class Doc {
        String path;
        final Properties props = new Properties();
        int page;
        int inkAtOpen;
        String user = "";
        Bitmap bmp;
        float drawWidth;
    }

    private final Map<Integer, Doc> docs = new HashMap<Integer, Doc>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    private int open(InputStream in, String path) {
        Doc d = new Doc();
        try (InputStream stream = in) {
            d.props.load(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return 0;
        }
        if (!d.props.containsKey("page.0")) {
            return 0;
        }
        d.path = path;
        d.inkAtOpen = count(d, "ink.");
        docs.put(++lastHandle, d);
        return lastHandle;
    }

    @Implementation
    protected int openObj(String path, int fileType) {
        try {
            return open(new FileInputStream(path), path);
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int openTempObj(String path) {
        return openObj(path, 1);
    }

    @Implementation
    protected int openTempData(byte[] data) {
        return open(new ByteArrayInputStream(data), null);
    }

    @Implementation
    protected int saveFile(int handle, String path) {
        Doc d = docs.get(handle);
        String to = "".equals(path) && d != null ? d.path : path;
        if (d == null || to == null) {
            return 0;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(to), StandardCharsets.UTF_8)) {
            d.props.store(out, null);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    @Implementation
    protected int getPageCount(int handle) {
        Doc d = docs.get(handle);
        return d == null ? 0 : count(d, "page.");
    }

    @Implementation
    protected float getPageWidth(int handle) {
        return pageSize(handle, 0);
    }

    @Implementation
    protected float getPageHeight(int handle) {
        return pageSize(handle, 1);
    }

    private float pageSize(int handle, int i) {
        Doc d = docs.get(handle);
        return d == null ? 0 : Float.parseFloat(d.props.getProperty("page." + d.page).split(",")[i]);
    }

    @Implementation
    protected int gotoPage(int handle, int page) {
        Doc d = docs.get(handle);
        if (d == null || page < 0 || page >= count(d, "page.")) {
            return 0;
        }
        d.page = page;
        return 1;
    }

    /** Fields: a value; "FORM_DATA_TXT_FORMAT": "STRDATA:k=v\r\n..." for several; ":PROP:..." sets no value. */
    @Implementation
    protected int setValue(int handle, String name, String value) {
        Doc d = docs.get(handle);
        if ("SET_FONTFILES_PATH".equals(name)) {
            return 1; // the stand-in draws with the default font
        }
        if (d == null) {
            return 0;
        }
        if ("FORM_DATA_TXT_FORMAT".equals(name) && value.startsWith("STRDATA:")) {
            int set = 0;
            for (String pair : value.substring("STRDATA:".length()).split("\r\n")) {
                String[] kv = pair.split("=", 2);
                set += kv.length == 2 ? setValue(handle, kv[0], kv[1]) : 0;
            }
            return set;
        }
        String[] f = field(d, name);
        if (f == null) {
            return 0;
        }
        if (!value.startsWith(":PROP:")) {
            f[5] = value;
            d.props.setProperty("field." + name, String.join(",", f));
        }
        return 1;
    }

    @Implementation
    protected String getValueEx(int handle, String name, int type, String value, int index, String mime) {
        Doc d = docs.get(handle);
        String[] f = d == null ? null : field(d, name);
        if (f == null) {
            return "errorcode=-1";
        }
        return f[5].isEmpty() ? "errorcode=-3" : f[5];
    }

    private static String[] field(Doc d, String name) {
        String f = d.props.getProperty("field." + name);
        return f == null ? null : f.split(",", 6);
    }

    private static int count(Doc d, String prefix) {
        int n = 0;
        while (d.props.containsKey(prefix + n)) {
            n++;
        }
        return n;
    }

    @Implementation
    protected int insertNote(int handle, String name, int type, int page, int x, int y, int width, int height) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        d.props.setProperty("field." + name, page + "," + x + "," + y + "," + width + "," + height + ",");
        return 1;
    }

    /** "name,x,y,width,height" of the current page's field under the point, or "". */
    @Implementation
    protected String hitTest(int handle, int x, int y) {
        Doc d = docs.get(handle);
        if (d == null) {
            return "";
        }
        for (String key : d.props.stringPropertyNames()) {
            if (key.startsWith("field.")) {
                String[] f = d.props.getProperty(key).split(",", 6);
                int fx = Integer.parseInt(f[1]), fy = Integer.parseInt(f[2]);
                if (Integer.parseInt(f[0]) == d.page && x >= fx && y >= fy
                        && x <= fx + Integer.parseInt(f[3]) && y <= fy + Integer.parseInt(f[4])) {
                    return key.substring(6) + "," + f[1] + "," + f[2] + "," + f[3] + "," + f[4];
                }
            }
        }
        return "";
    }

    @Implementation
    protected int login(int handle, String user, int type, String password) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        d.user = user;
        return 1;
    }

    @Implementation
    protected int setPenProp(int handle, int penWidth, int penColor) {
        return docs.containsKey(handle) ? 1 : 0;
    }

    /** A stroke: ACTION_DOWN starts it on the current page, later points extend it. */
    @Implementation
    protected int[] drawPen(int handle, int action, float x, float y, int pressure) {
        Doc d = docs.get(handle);
        if (d == null) {
            return null;
        }
        String point = Math.round(x) + "," + Math.round(y);
        int n = count(d, "ink.");
        if (action == MotionEvent.ACTION_DOWN || n == d.inkAtOpen) {
            d.props.setProperty("ink." + n, d.page + "|" + d.user + "|" + point);
        } else {
            d.props.setProperty("ink." + (n - 1), d.props.getProperty("ink." + (n - 1)) + ";" + point);
        }
        return new int[]{Math.round(x), Math.round(y)};
    }

    /** Removes the strokes drawn since the document was opened. */
    @Implementation
    protected int undoAll(int handle) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        int n = count(d, "ink.");
        for (int i = d.inkAtOpen; i < n; i++) {
            d.props.remove("ink." + i);
        }
        return n - d.inkAtOpen;
    }

    @Implementation
    protected int setSealMode(int handle, int sealMode) {
        return docs.containsKey(handle) ? 1 : 0;
    }

    /** position "page,x,8,y,seal file" (the file must exist) or "page,x,4,y,seal data". */
    @Implementation
    protected int addSeal(int handle, String pagesData, String pfx, String sealName) {
        Doc d = docs.get(handle);
        String[] p = pagesData.split(",", 5);
        if (d == null || ("8".equals(p[2]) && !new File(p[4]).isFile())) {
            return 0;
        }
        d.props.setProperty("seal." + count(d, "seal."), pagesData + "|" + sealName + "|" + d.user);
        return 1;
    }

    @Implementation
    protected int setAndroidPageInfo(int handle, float width, float height, int offsetX, int offsetY, int viewWidth, int viewHeight) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        d.drawWidth = width;
        return 1;
    }

    @Implementation
    protected int attachPageBmp(Bitmap bitmap, int handle) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        d.bmp = bitmap;
        return 1;
    }

    @Implementation
    protected int detachPageBmp(Bitmap bitmap, int handle) {
        Doc d = docs.get(handle);
        if (d == null) {
            return 0;
        }
        d.bmp = null;
        return 1;
    }

    /** Draws the current page into the attached bitmap: white sheet, framed fields, ink, seals. */
    @Implementation
    protected int drawAndroidPage(int handle) {
        Doc d = docs.get(handle);
        if (d == null || d.bmp == null) {
            return 0;
        }
        float s = d.drawWidth / getPageWidth(handle);
        Canvas c = new Canvas(d.bmp);
        Paint p = new Paint();
        c.drawColor(Color.GRAY);
        p.setColor(Color.WHITE);
        c.drawRect(0, 0, d.drawWidth, getPageHeight(handle) * s, p);
        p.setTextSize(14 * s);
        for (String key : d.props.stringPropertyNames()) {
            String[] v = d.props.getProperty(key).split(key.startsWith("field.") ? "," : "\\|");
            if (key.startsWith("field.") && Integer.parseInt(v[0]) == d.page) {
                float x = Float.parseFloat(v[1]) * s, y = Float.parseFloat(v[2]) * s;
                p.setColor(Color.rgb(0x9a, 0xb8, 0xd8));
                p.setStyle(Paint.Style.STROKE);
                c.drawRect(x, y, x + Float.parseFloat(v[3]) * s, y + Float.parseFloat(v[4]) * s, p);
                p.setColor(Color.BLACK);
                p.setStyle(Paint.Style.FILL);
                c.drawText(d.props.getProperty(key).split(",", 6)[5], x + 4 * s, y + 18 * s, p);
            } else if (key.startsWith("ink.") && Integer.parseInt(v[0]) == d.page) {
                p.setColor(Color.BLUE);
                String[] pts = v[2].split(";");
                for (int i = 1; i < pts.length; i++) {
                    String[] a = pts[i - 1].split(","), b = pts[i].split(",");
                    c.drawLine(Float.parseFloat(a[0]) * s, Float.parseFloat(a[1]) * s,
                            Float.parseFloat(b[0]) * s, Float.parseFloat(b[1]) * s, p);
                }
            } else if (key.startsWith("seal.") && Integer.parseInt(v[0].split(",")[0]) == d.page) {
                String[] at = v[0].split(",");
                p.setColor(Color.RED);
                p.setStyle(Paint.Style.STROKE);
                c.drawCircle(Float.parseFloat(at[1]) * s, Float.parseFloat(at[3]) * s, 40 * s, p);
                p.setStyle(Paint.Style.FILL);
            }
        }
        return 1;
    }
}
