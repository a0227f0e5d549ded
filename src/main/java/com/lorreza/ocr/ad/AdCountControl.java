/*
 * Counts ad-related events in a singleton and decides whether ads load. Once more than MAX_COUNT
 * events are counted, ads are suppressed until a web server's time shows that 13 hours have passed
 * since the stored start time, and then the count resets. The count and the start time are each
 * kept as one number in a file, read when the singleton is built and rewritten on every change.
 * getNetTime records an event and stores the server time when the count is at most 1;
 * isLoadAd(Activity) reports the decision and starts the reset check, applying server times on the
 * UI thread.
 */
package com.lorreza.ocr.ad;

import android.app.Activity;

import com.lorreza.ocr.Myapp;
import com.lorreza.ocr.util.FileUtil;
import com.lorreza.ocr.util.UiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

//广告次数功能
public class AdCountControl {

    /**
     * Ads stop once the count exceeds 20, that is from the 21st recorded event on.
     */
    public static final int MAX_COUNT = 20;

    /**
     * Each file holds a single decimal number; FileWriter overwrites, so only the latest value
     * remains.
     */
    private static final String fileNameCount = ".system_ocrcot";
    private static final String fileNameDate = ".system_ocrdat";

    private static AdCountControl adCountControl = null;

    private int count = 0;
    /**
     * Server time in milliseconds of the first event counted since the last reset; 0 when none is
     * stored.
     */
    private long date = 0;

    /**
     * Loads both values from their files; a missing or unreadable file leaves 0.
     */
    private AdCountControl() {
        readCount();
        readDate();
    }

    /**
     * Discards the cached instance and rebuilds it, so values are reloaded from the files.
     */
    public static void refresh() {
        adCountControl = null;
        AdCountControl.get();
    }

    /**
     * Lazy singleton with no locking; the background threads below pass their writes to the UI
     * thread before they call it.
     */
    public static AdCountControl get() {
        if (adCountControl == null) {
            adCountControl = new AdCountControl();
        }
        return adCountControl;
    }

    public int getCount() {
        return count;
    }

    /**
     * 保存计数
     */
    public boolean saveCount() {
        // Increments in memory first, then persists; the count stays incremented even if the write
        // fails.
        count++;
        return writeCount();
    }

    /**
     * 刷新次数
     */
    public boolean refreshCount() {
        count = 0;
        return writeCount();
    }

    /**
     * 次数写入
     *
     * @return 是否写入成功
     */
    public boolean writeCount() {
        File file = FileUtil.createFile(UiUtil.getSdPath(Myapp.mContext), fileNameCount);

        FileWriter fos = null;
        try {
            fos = new FileWriter(file);
            // The return value is fixed before finally flushes and closes the writer, so a close
            // failure is only logged and true is still returned.
            fos.write("" + count);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 次数获取
     */
    public void readCount() {
        File file = FileUtil.createFile(UiUtil.getSdPath(Myapp.mContext), fileNameCount);

        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new FileReader(file));
            String countStr = bReader.readLine();
            // An empty file gives a null line, which parseInt rejects with NumberFormatException;
            // count then keeps its previous value.
            count = Integer.parseInt(countStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public long getDate() {
        return date;
    }

    /**
     * 时间写入
     *
     * @return 是否写入成功
     */
    public boolean writeDate(long tempDate) {
        // Memory is updated before the write, so getDate shows the new time even if the file write
        // fails.
        this.date = tempDate;

        File file = FileUtil.createFile(UiUtil.getSdPath(Myapp.mContext), fileNameDate);

        FileWriter fos = null;
        try {
            fos = new FileWriter(file);
            fos.write("" + date);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 时间获取
     */
    public void readDate() {
        File file = FileUtil.createFile(UiUtil.getSdPath(Myapp.mContext), fileNameDate);

        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new FileReader(file));
            String dateStr = bReader.readLine();
            // Same fallbacks as readCount: missing, empty or non-numeric content leaves date
            // unchanged.
            date = Long.parseLong(dateStr);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //广告加载控制（true为加载广告，false为不加载广告）
    public boolean isLoadAd(Activity activity) {
        //记次功能工作中
        if (getCount() > MAX_COUNT) {
            // The reset check runs asynchronously and affects only later calls, so this call still
            // returns false.
            compareTime(activity);
            //不显示广告
            return false;
        } else {
            //显示广告
            return true;
        }
    }


    //记次一次保存网络时间
    public void getNetTime(final Activity activity) {
        get().saveCount();
        // Only the first event after a reset (count 0 to 1) stores a start time, so later events
        // do not move the 13-hour window.
        if (count <= 1) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        long time;
                        URL url = new URL("http://www.baidu.com");//取得资源对象
                        URLConnection uc = url.openConnection();//生成连接对象
                        uc.connect(); //发出连接
                        // The server's Date header in milliseconds, or 0 when it is missing, used
                        // in place of the device clock.
                        long ld = uc.getDate(); //取得网站日期时间（时间戳）
                        Calendar calendar = Calendar.getInstance(); //又一个实例化方法
                        calendar.setTimeInMillis(ld);
                        time = calendar.getTimeInMillis();
                        // The write runs on the UI thread, so the singleton is changed only there;
                        // network errors are caught and skip the write.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdCountControl.get().writeDate(time);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    //取网络时间对比，超时则重置次数
    public void compareTime(final Activity activity) {
        // Starts a new thread on each call, because Android forbids network access on the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    long time;
                    URL url = new URL("http://www.baidu.com");//取得资源对象
                    URLConnection uc = url.openConnection();//生成连接对象
                    uc.connect(); //发出连接
                    long ld = uc.getDate(); //取得网站日期时间（时间戳）
                    Calendar calendar = Calendar.getInstance(); //又一个实例化方法
                    calendar.setTimeInMillis(ld);
                    time = calendar.getTimeInMillis();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //判断超时没
                            if (time - AdCountControl.get().getDate() > 13 * 1000 * 3600) {   //13个小时
                                // Example: a start time of 10:00 and a server time of 23:30 differ
                                // by 48,600,000 ms, more than 46,800,000 (13 hours), so the count
                                // returns to 0 and ads load again; with no stored date (0), any
                                // real server time resets the count.
                                AdCountControl.get().refreshCount();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    //广告加载控制（true为加载广告，false为不加载广告）//适应通知栏广告延时刷新
    public boolean isLoadAd(long time) {
        // Separate 12-hour rule (43,200,000 ms) measured from a time the caller supplies, using
        // the device clock: a time 11 hours ago gives false, 13 hours ago gives true.
        if (System.currentTimeMillis() - time > 12 * 1000 * 3600) {   //12个小时
            //显示广告
            return true;
        } else {
            return false;   //不显示广告
        }
    }
}
