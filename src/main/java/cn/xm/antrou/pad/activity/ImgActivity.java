/*
 * Shows the photos attached to one alarm report as a grid, using images cached on external
 * storage. onCreate checks the network, wires the grid listeners and sends a type "104" request
 * with the report uuid and operId through ImgAddressTask. loadPhotos turns the reply into
 * photoList, and createPlaceholders builds one bg_photo cell per photo in gridData. fillImagePaths
 * then swaps cells for cached file paths, and refreshGrid shows the result. Taps open a cell's
 * image in a viewer; long presses parse its time and name and offer a dialog handled by
 * ImgSaveClickListener.
 */
package cn.xm.antrou.pad.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import cn.xm.antrou.pad.model.ResultData;
import cn.xm.antrou.pad.util.AppExitManager;
import cn.xm.antrou.pad.util.CrashHandler;
import cn.xm.antrou.pad.util.MessageHelper;
import cn.xm.antrou.pad.util.NetUtils;

/**
 * The activity is its own grid click and long-click listener and also the view factory for a
 * ViewSwitcher.
 */
public class ImgActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ViewSwitcher.ViewFactory {
    private Bundle extras;
    String uuid;
    GridView gridView;
    private SimpleAdapter adapter;
    /**
     * The itemImage value of each cell is an Integer drawable id while it is a placeholder and a
     * String file path once fillImagePaths has filled it.
     */
    List<HashMap<String, Object>> gridData;

    /**
     * Each entry holds fileName, time and link from the reply. Here only its size is used, to
     * decide how many placeholders to create.
     */
    ArrayList<HashMap<String, String>> photoList = new ArrayList<HashMap<String, String>>();

    /* 创建一个Bitmap动态分配的数组 */
    private ArrayList bitmaps = new ArrayList();

    private AbsListView.OnScrollListener scrollListener = new ImgScrollListener(this);

    /**
     * Set on each long press so the dialog listener can read the chosen photo's path, formatted
     * time and name from the activity.
     */
    String selectedPath;
    String photoTime;
    String photoName;

    ProgressDialog progressDialog;
    Handler handler = new ImgHandler(this);
    int firstVisible;
    private DialogInterface.OnClickListener dialogClickListener = new ImgSaveClickListener(this);

    /**
     * The first call builds the adapter over the current gridData list and attaches it. Later
     * calls only notify it, so the adapter keeps showing the list it was built with even if
     * gridData is later replaced.
     */
    public void refreshGrid() {
        if (adapter == null) {
            // SimpleAdapter sets an Integer value on the ImageView as a drawable resource. It sets
            // a String value as an image URI, so file paths display directly.
            adapter = new SimpleAdapter(this, gridData, R.layout.item_grid_layout, new String[] { "itemImage" }, new int[] { R.id.item_image_ptr });
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 解析json 填充photoList
     * 
     * @param responseString 远程调用结果
     * @return 是否有图片
     */
    public boolean loadPhotos(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            boolean hasphoto = false;
            // A status of "0" means the report has no photos. The no_photo toast is shown and
            // value is never read.
            String code = jsonObject.getString("status");

            if (code == null || "0".equals(code)) {
                Toast.makeText(this, this.getResources().getString(R.string.no_photo), Toast.LENGTH_LONG).show();
                return false;
            } else {
                hasphoto = true;
            }

            // Entries are appended to photoList, not swapped in, so calling this twice doubles the
            // list.
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                HashMap item = new HashMap();
                String photoStr = jsonArray.getString(i);
                JSONObject jsonPhoto = new JSONObject(photoStr);
                String ts = jsonPhoto.getString("time");
                String photoPath = jsonPhoto.getString("link");
                // fileName runs from the last "/" (included) up to the last "." (excluded); for
                // example ".../x/123.jpg" gives "/123". A link with no "." makes substring throw,
                // so the catch shows "error" and returns false, and the entries already added stay
                // in photoList.
                item.put("fileName", photoPath.substring(photoPath.lastIndexOf("/"), photoPath.lastIndexOf(".")));
                item.put("time", ts);
                item.put("link", photoPath);
                photoList.add(item);
            }
            // Reaching this point means the status was not "0" and every entry parsed, so the
            // result is true.
            return hasphoto;
        } catch (Exception e) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
            Log.e("ImgActivity", e.toString());
        }
        return false;

    }

    /**
     * 用本地cache中的图片填满placeholder images
     */
    public void fillImagePaths() {
        try {
            // Scans the FileCache folder on external storage. If the folder is missing, listFiles
            // returns null and the loop throws, which the catch only logs.
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String realLocalPath = sdPath + "/Antrou Guarder/FileCache/";
            File f = new File(realLocalPath);
            File[] files = f.listFiles();
            int i = 0;
            for (int j = 0; j < files.length; j++) {
                // skip directory
                if (files[j].isDirectory()) {
                    continue;
                }
                // skip the file that does not end with uuid
                if (!files[j].getAbsolutePath().endsWith(uuid)) {
                    continue;
                }
                String currentPath = files[j].getAbsolutePath();
                // The stored path keeps its "--". Both click handlers remove every "--" before
                // opening or parsing the file.
                if (!currentPath.contains("--")) {
                    continue;
                }
                // fill the place
                Map<String, Object> currentMap = gridData.get(i);
                currentMap.put("itemImage", currentPath);
                // Matches fill placeholders in the order listFiles returns them. If there are more
                // matching files than placeholders, gridData.get throws; the catch logs it and the
                // cells filled so far stay.
                i++;
                refreshGrid();
            }

        } catch (Exception e) {
            Log.e("ImgActivity", e.toString());
        }
    }

    /**
     * 判断FileCache文件夹中是否有该报警的缓存文件
     */
    public boolean hasCachedFiles() {
        // Looser test than fillImagePaths: any entry whose name ends with uuid counts, including
        // directories and names without "--". A missing folder makes list() return null, so the
        // resulting exception is logged as a warning and false is returned.
        try {
            String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String realLocalPath = sdPath + "/Antrou Guarder/FileCache/";
            File file = new File(realLocalPath);
            // 1 有文件夹
            if (file.list().length > 0) {
                File[] fs = file.listFiles();
                for (int i = 0; i < fs.length; i++) {
                    // 2 文件名以报警ID结尾
                    if (fs[i].getName().endsWith(uuid)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.w("ImgActivity", "还没有这个目录,表示没有保存报警信息");
        }
        return false;
    }

    /**
     * create a placeholder to replace photo icon before we finally get photos
     */
    public void createPlaceholders() {
        // Builds a fresh list with one placeholder per photoList entry. It must run after
        // loadPhotos and before fillImagePaths, which indexes into gridData.
        gridData = new ArrayList();
        for (int i = 0; i < photoList.size(); i++) {
            HashMap item = new HashMap();
            // 默认使用bg_photo占位
            item.put("itemImage", R.drawable.bg_photo);
            gridData.add(item);
        }
    }

    @Override
    public View makeView() {
        // Black ImageView that fills its parent, for the ViewSwitcher to show.
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return imageView;
    }

    /**
     * 设置GView的事件
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化消息
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 初始化error监控
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this, notificationManager);
        // 设置应用退出集合
        AppExitManager.activityList.add(ImgActivity.this);

        // The layout is set before the network check, so without a network the empty grid layout
        // still shows.
        setContentView(R.layout.grid_layout);

        // Without a network the method returns early, so gridView stays null and no request is
        // sent.
        if (!NetUtils.isNetworkAvailable(this)) {
            // 检查网络状态
            MessageHelper.getInstance().showNoNetToast(this);
            return;
        }

        gridView = (GridView) findViewById(R.id.gridview_ptr);

        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnScrollListener(scrollListener);

        try {
            extras = getIntent().getExtras();
            // uuid identifies the alarm report in the request and is also the file-name suffix
            // that the cache scans match.
            uuid = extras.getString("uuid");
            String operId = extras.getString("operId");

            // 获得图片list
            JSONObject json = new JSONObject();
            List items = new ArrayList();
            items.add(new BasicNameValuePair("o", operId));
            json.put("alarmReportId", uuid);

            ResultData resultData = new ResultData();
            resultData.setJson(json);
            // Type "104" with alarmReportId in the JSON body and "o" = operId as a form pair is
            // the image-list request. ImgAddressTask receives this activity along with it.
            resultData.setType("104");
            resultData.setItems(items);

            ImgAddressTask imgTask = new ImgAddressTask(this);
            imgTask.execute(resultData);

        } catch (Exception e) {
            Log.e("ImgActivity", e.toString());
        }
    }

    /**
     * 正常情况下点击打开图片
     */
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            GridView grid = (GridView) parent;
            HashMap map = (HashMap) grid.getItemAtPosition(position);
            // A placeholder cell still holds an Integer, so this cast throws ClassCastException
            // and the photo_load_fail toast appears instead of a viewer.
            String newResPath = (String) map.get("itemImage");
            newResPath = newResPath.replace("--", "");
            // 打开图片
            Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + newResPath), "image/*");
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, this.getResources().getString(R.string.photo_load_fail), Toast.LENGTH_SHORT).show();
            Log.e("ImgActivity", e.toString());

        }

    }

    /**
     * 长按获得图片详细信息,或者保存图片
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        try {
            GridView grid = (GridView) parent;
            HashMap map = (HashMap) grid.getItemAtPosition(position);
            selectedPath = (String) map.get("itemImage");
            // Parsed on the name after removing "--". For a name such as "A+123456_B.jpg",
            // timeStamp is "A+123456", the date part is "A" and the time becomes "12:34:56", so
            // photoTime is "A 12:34:56".
            selectedPath = selectedPath.replace("--", "");

            String path = this.selectedPath;
            String s = "";
            if (path != null && path.length() != 0) {
                int slash = path.lastIndexOf("/");
                // The "_" is searched from the last "/". If there is no "_" or no "+", substring
                // throws and the long press ends in the failure toast with no dialog.
                int underscore = path.indexOf("_", slash);
                String timeStamp = path.substring(slash + 1, underscore);
                int split = timeStamp.indexOf("+");
                s = timeStamp.substring(0, split);
                String t = timeStamp.substring(split + 1);
                // The part after "+" must have at least six characters, read in pairs as hour,
                // minute and second.
                String hour = t.substring(0, 2);
                String min = t.substring(2, 4);
                String sec = t.substring(4, 6);

                StringBuffer strTime = new StringBuffer();
                strTime.append(s).append(" ").append(hour).append(":").append(min).append(":").append(sec);
                s = strTime.toString();
            }
            this.photoTime = s;
            path = this.selectedPath;
            String result = "";
            if (path != null && !"".equals(path)) {
                int start = path.lastIndexOf("/");
                int end = path.lastIndexOf("_");
                // photoName runs from after the last "/" to the last "_"; for the example above
                // that is "A+123456".
                result = path.substring(start + 1, end);
            }
            this.photoName = result;
            Log.d("ImgActivity", "data====" + photoTime);
            Log.d("ImgActivity", "name====" + photoName);

            String[] arr = new String[] {
                    this.getResources().getString(R.string.photo_time),
                    this.getResources().getString(R.string.save_file) };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(this.getResources().getString(R.string.operationTips));
            // Both options go to dialogClickListener, which gets the index of the chosen item.
            builder.setItems(arr, dialogClickListener); // 点击事件

            builder.show();
        } catch (Exception e) {
            Toast.makeText(this, this.getResources().getString(R.string.photo_load_fail), Toast.LENGTH_SHORT).show();
            Log.e("ImgActivity", e.toString());

        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    /**
     * 回收图片
     */
    private void recycleBitmap(Bitmap bit) {
        if (!bit.isRecycled() && null != bit) {
            bit.recycle();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back press is handled; key repeats are ignored. Back recycles every
        // Bitmap held in bitmaps and then finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            /* 在gridview关闭时，回收Bitmap */
            Iterator iterator = bitmaps.iterator(); // 迭代bitmap
            while (iterator.hasNext()) {
                Bitmap bit = (Bitmap) iterator.next(); // 获得下一个bitmap
                recycleBitmap(bit); // 回收
            }
            finish(); // 结束Activity
            return false;
        }
        // Every key is reported as unhandled.
        return false;
    }
}
