/*
 * Wraps a native document library that is loaded when the class is initialised. It keeps one open
 * document handle in objID and passes that handle to the native calls. Every openFile and
 * openTempFile overload first saves the handle already open, then replaces objID and sets
 * numPages. gotoPageNew, setPenProp and insertEmptyPage all act on that handle. addSealNew places
 * a seal through the native addSeal. In local-certificate mode it also signs the native digest
 * with a PKCS#12 key through CertUtil, writes the signature as hex text into the document bytes
 * and reopens them.
 */
package dallaVex;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * 类描述：封装印服务调用工具类
 */
public class DallaVexUtil {

    /**
     * Name handed to System.loadLibrary in the static block.
     */
    private static String dllname = "AutoDallaVexUtil";
    /**
     * Handle of the open document, passed to every handle-taking native call. A value of 0 means
     * none is open, so the open methods skip the save before the first open.
     */
    public int objID = 0;
    /**
     * Set from getPageCount on each open, or fixed at 1 by the no-argument openFile. gotoPageNew
     * uses it to clamp page numbers.
     */
    public int numPages = 0;
    /**
     * Refreshed only by gotoPageNew, so this and pageHeight keep their old values after another
     * file is opened.
     */
    public float pageWidth = 0;
    public float pageHeight = 0;

    static {
        // Runs once at class initialisation, so the native methods resolve before any call. A
        // missing library makes that initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary(dllname);
    }

    /**
     * 设置笔迹
     * @param penWidth
     * @param penColor
     * @return
     */
    public int setPenProp(int penWidth, int penColor){
        // Delegates to the native overload with the current handle.
        return setPenProp(this.objID, penWidth, penColor);
    }

    /*
     * 方法：跳到指定页
     * 参数说明：
     * gotopage为跳到的页码，超出现有页数的范围时跳到首页或末页
     */
    public int gotoPageNew(int gotopage) {
        // Clamps to 0..numPages-1: with 5 pages, 9 becomes 4 and -2 becomes 0. With numPages 0 the
        // first test wins for any non-negative page, giving -1.
        if (gotopage > this.numPages - 1) {
            gotopage = this.numPages - 1;
        } else if (gotopage < 0) {
            gotopage = 0;
        }
        int iret = gotoPage(this.objID, gotopage);

        // Page size is read back after the jump, so both fields describe the page just shown.
        this.pageWidth = getPageWidth(this.objID);
        this.pageHeight = getPageHeight(this.objID);

        return iret;
    }

    /** 
     * 盖章<br /> 
     * sealPath为签章路径，以"STRDATA:"开头时为签章数据<br /> 
     * pfxPath为证书路径，pfxPwd为证书密码，如果证书不要密码则填空<br /> 
     * sealId为样章ID<br /> 
     * sealMode为盖章方式，1-本地证书，2-使用服务器证书<br /> 
     */
    public boolean addSealNew(int pageno, int pointX, int pointY, String sealPath, String pfxPath,String pfxPwd, String sealID, int sealMode){
        String sSealPath;
        // Inline data has every "STRDATA:" removed and gets the literal 4 in the third field; a
        // path gets 8 there. Example: page 0 at (100, 200) with path p gives "0,100,8,200,p".
        if(sealPath.startsWith("STRDATA:")){
            String s = sealPath.replace("STRDATA:", "");
            sSealPath = String.format("%d,%d,4,%d,%s",pageno, pointX, pointY, s);
        } else {
            sSealPath = String.format("%d,%d,8,%d,%s",pageno, pointX, pointY, sealPath);
        }
        // The mode reaches the native side before either seal path runs.
        setSealMode(this.objID, sealMode);
        if(sealMode==1){  // 本地证书加密
            System.out.println("sealMode:"+sealMode);
            // Local-certificate mode first adds the seal with an empty certificate entry; only a
            // return of 1 leads on to the signing steps.
            int ret = addSeal(objID, sSealPath, "", "AUTO_ADD_SEAL_FROM_PATH");
            System.out.println("ret:"+ret);
            if(ret==1){
                try {
                    // All three values come from the same handle after the seal was added: the
                    // document bytes, then the digest to sign, then the offset for the signature
                    // text.
                    byte[] pdfbs = getData(objID);
                    System.out.println("pdfbs"+pdfbs.length);
                    byte[] data = getSignSHAData(objID);
                    System.out.println("data"+data.length);
                    int pos = getSignPos(objID);
                    System.out.println("pos"+pos);
                    KeyStore store = getKeyStore(pfxPath, pfxPwd);
                    byte[] signedData = CertUtil.signP7Bytes(data, store, pfxPwd);
                    // The hex text of signedData overwrites pdfbs in place, starting at pos.
                    byte[] savebs = chgBs(pdfbs,pos,signedData);
                    // openFile(byte[]) saves the still-open handle, then replaces objID with the
                    // reopened signed bytes and recounts pages.
                    int objIDNew = openFile(savebs);
                    System.out.println("盖章后重打开后的ID："+objIDNew);
                    // A non-positive handle is not treated as an error here. Control falls through
                    // to the certificate-entry addSeal below using that new objID, just as it does
                    // when the first addSeal did not return 1.
                    if(objIDNew>0){
                        return true;
                    }
                } catch (Exception e) {
                    // Any exception while reading, signing or reopening ends the call with false,
                    // without reaching the second addSeal.
                    e.printStackTrace();
                    return false;
                }
            }
        }
        String entry = "";
        // pfxPwd must not be null here. An empty password gives the bare path; otherwise path
        // c.pfx and password p give "c.pfx;PWD:=p".
        if(pfxPwd.equals("")){
            entry = pfxPath;
        } else {
            entry = pfxPath + ";PWD:=" + pfxPwd;
        }
        System.out.println("pfx:" + pfxPath);
        int iret = 0;
        // Mode 2 names the seal AUTO_ADD_SEAL_FROM_PATH: plus sealID. Any other mode, including 1
        // after falling through, uses ANDROID_ plus sealID.
        if (sealMode == 2) { // 服务器证书加密
            iret = addSeal(objID, sSealPath, entry, "AUTO_ADD_SEAL_FROM_PATH:" + sealID);
        } else {
            iret = addSeal(objID, sSealPath, entry, "ANDROID_" + sealID);
        }
        // Only a native return of exactly 1 counts as success.
        if(iret==1){
            return true;
        }
        return false;
    }
    /**
     * Behaves like the two-argument overload with file type 1.
     */
    public int openFile(String openPath) {
        // A document already open is saved through saveFile with an empty path before its handle
        // is overwritten.
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openObj(openPath, 1);
        this.numPages = getPageCount(this.objID);

        return this.objID;
    }
    /**
     * fileType is passed to openObj unchanged.
     */
    public int openFile(String openPath,int filetype) {
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openObj(openPath, filetype);
        this.numPages = getPageCount(this.objID);
        return this.objID;
    }

    /**
     * Opens through openTempObj instead of openObj; saving and page counting match openFile.
     */
    public int openTempFile(String aipfilepath){
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openTempObj(aipfilepath);
        this.numPages = getPageCount(this.objID);
        return this.objID;
    }

    /**
     * Byte-array form of openTempFile, going through openTempData.
     */
    public int openTempFile(byte[] aipdata){
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openTempData(aipdata);
        this.numPages = getPageCount(this.objID);
        return this.objID;
    }

    /**
     * Opens with an empty path and file type 1, and sets numPages to 1 without asking the native
     * side.
     */
    public int openFile() {
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openObj("", 1);
        this.numPages = 1;

        return this.objID;
    }

    /**
     * Opens in-memory bytes; addSealNew uses this to reload the signed document.
     */
    public int openFile(byte[] data) {
        if (this.objID != 0)
            saveFile(this.objID, "");

        this.objID = openData(data);

        this.numPages = getPageCount(this.objID);

        return this.objID;
    }

    /**
     * numPages is not updated here, so gotoPageNew keeps clamping against the count taken at open
     * time.
     */
    public int insertEmptyPage(int iwidth, int iheight, int insertpage) {
        return insertPage(this.objID, iwidth, iheight, insertpage);
    }

    /**
     * Loads a PKCS#12 store from a file with the given password, which must not be null. Each
     * listed checked failure is printed and null is returned, so callers receive null instead of
     * an exception.
     */
    private static KeyStore getKeyStore(String pfxkeyfile,String psd) {
        try {
            KeyStore ks = KeyStore.getInstance("pkcs12");
            FileInputStream is = new FileInputStream(pfxkeyfile);
            ks.load(is, psd.toCharArray());
            is.close();
            return ks;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return null;
    }


    // 将0-15转为对应的十六进制字符
    private byte toByte(int c) throws Exception {
        // Starts at the same value as case 15, so any argument outside 0-15 yields that value too.
        byte b = 102;
        switch (c) {
            case 0:
                b = 48;
                break;
            case 1:
                b = 49;
                break;
            case 2:
                b = 50;
                break;
            case 3:
                b = 51;
                break;
            case 4:
                b = 52;
                break;
            case 5:
                b = 53;
                break;
            case 6:
                b = 54;
                break;
            case 7:
                b = 55;
                break;
            case 8:
                b = 56;
                break;
            case 9:
                b = 57;
                break;
            case 10:
                b = 97;
                break;
            case 11:
                b = 98;
                break;
            case 12:
                b = 99;
                break;
            case 13:
                b = 100;
                break;
            case 14:
                b = 101;
                break;
            case 15:
                b = 102;
                break;
            default:
                break;
        }
        return b;
    }

    /**
     * Splits a byte into its two 4-bit halves, high first. Masking before shifting keeps the high
     * half in 0-15 for negative bytes: -1 gives 15 and 15, and 0x3C gives 3 and 12.
     */
    private byte[] bt2bt(byte b) throws Exception {
        byte[] rb = new byte[2];
        int i1 = (b & 0xF0) >> 4;
        int i2 = b & 0xF;
        rb[0] = toByte(i1);
        rb[1] = toByte(i2);
        return rb;
    }

    // 将签名数据按十六进制文本写入pdfbs的pos处
    private byte[] chgBs(byte[] pdfbs, int pos, byte[] singedData) {
        // Each signed byte becomes two output bytes, so 3 signed bytes fill pdfbs from pos to
        // pos+5.
        byte[] insertBs = new byte[singedData.length*2];
        try {
            for (int i = 0; i < singedData.length; i++) {
                byte[] temp = bt2bt(singedData[i]);
                insertBs[i*2] = temp[0];
                insertBs[i*2+1] = temp[1];
            }
            int len = insertBs.length;
            // pdfbs itself is changed and returned. If pos + 2 × length passes its end, the copy
            // stops there with an exception that is printed, and the partly written array is
            // returned.
            for (int i = pos; i < pos+len; i++) {
                pdfbs[i] = insertBs[i-pos];
            }
            return pdfbs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdfbs;
    }

    /**
     * Private, so reached only through openFile(byte[]).
     */
    private native int openData(byte[] data);

    /**
     * addSealNew treats a return of 1 as success.
     */
    public native int addSeal(int handle, String pagesData, String pfx, String sealName);

    public native int attachPageBmp(Bitmap bitmap, int handle);

    public native int cancelDrawPage(int handle);

    public native String copyNodes(int handle);

    public native int delNode(int handle, String nodeName);

    public native int detachPageBmp(Bitmap bitmap, int handle);

    public native int drawAndroidPage(int handle);

    public native int drawDraftPage(int handle);

    public native int[] drawPen(int handle, int action, float x, float y, int pressure);

    public native String findText(int handle, String text, int page, int x, int y, int mode);

    public native String findTextEx(int handle, String text, int page, int x, int y, int mode, int flag);

    public native byte[] getAIPData(int handle);

    public native byte[] getAttachData(int handle, int index);

    /**
     * addSealNew reads this, getSignSHAData and getSignPos in that order after a successful
     * addSeal.
     */
    public native byte[] getData(int handle);

    /**
     * 方法：获得下一个签名点，适用多签名点的遍历<br />
     */
    public native String getNextSeal(int handle, String sealName);

    public native String getNoteByIndex(int handle, int page, int index);

    public native int getNoteNum(int handle, int page, int type);

    /**
     * Called after each open, except the no-argument openFile, to set numPages.
     */
    public native int getPageCount(int handle);

    /**
     * Read by gotoPageNew after each jump, together with getPageWidth.
     */
    public native float getPageHeight(int handle);

    public native float getPageWidth(int handle);

    /**
     * 方法：取章属性<br />
     */
    public native String getSealInfo(int handle, String sealName, int type);

    public native byte[] getSealP7(int handle, String sealName);

    /**
     * 方法：获得签章定位点<br />
     */
    public native int[] getSealPos(int handle, String sealName);

    public native byte[] getSealSignOriData(int handle, String sealName);

    public native byte[] getSealSignSHAData(int handle, String sealName);

    /**
     * Its result is the offset at which chgBs writes the hex signature.
     */
    public native int getSignPos(int handle);

    public native byte[] getSignSHAData(int handle);

    public native String getValueEx(int handle, String name, int type, String value, int index, String mime);

    public native int gotoPage(int handle, int page);

    public native String hitTest(int handle, int x, int y);

    public native int insertEmbFile(int handle, String name, String path, int page, int x, int y);

    public native int insertNote(int handle, String name, int type, int page, int x, int y, int width, int height);

    public native int insertPage(int handle, int width, int height, int pageIndex);

    public native int login(int handle, String user, int type, String password);

    /**
     * Returns the handle stored in objID; openFile passes 1 as fileType unless one is given.
     */
    public native int openObj(String path, int fileType);

    public native int openTempData(byte[] data);

    public native int openTempObj(String path);

    public native int pasteNodes(int handle, String nodes);

    public native int pasteNodesEx(int handle, String nodes, int page, int x, int y, int width, int height);

    public native int pasteNodesToArea(int handle, String nodes, String area);

    /**
     * Each open method calls this with an empty path on the previous handle before replacing it.
     */
    public native int saveFile(int handle, String path);

    public native int setAndroidPageInfo(int handle, float width, float height, int offsetX, int offsetY, int viewWidth, int viewHeight);

    public native int setNotePos(int handle, String name, int x, int y, int width, int height);

    public native int setNotePosEx(int handle, String name, int page, int x, int y, int width, int height);

    /**
     * Native form behind the public two-argument setPenProp.
     */
    public native int setPenProp(int handle, int penWidth, int penColor);

    /**
     * 方法：设置签章图像<br />
     */
    public native int setSealBmpData(int handle, String data, int type);

    /**
     * addSealNew sets this before adding a seal.
     */
    public native int setSealMode(int handle, int sealMode);

    /**
     * 方法：设置个人信息方式<br />
     */
    public native int setUserInfoEx(int handle, String name, int pages, int mode, String mime);

    public native int setValue(int handle, String name, String value);

    /**
     * 方法：设置扩展字段<br />
     */
    public native int setValueEx(int handle, String name, int pages, int mode, String mime);

    public native int undo(int handle);

    public native int undoAll(int handle);

    /**
     * Takes no handle, so it can be called before any document is open.
     */
    public native int verifyLic(String license, String key);
}
