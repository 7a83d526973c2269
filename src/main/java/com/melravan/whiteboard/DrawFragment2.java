/*
 * Records handwriting from a Bluetooth LE smart pen onto a libGDX board while a writing-file
 * service records audio, then validates and packages the result. onCreate fits the pen's 10000 x
 * 13333 coordinate space into the screen minus 60dp and keeps the resulting scale and margins in
 * static fields. It lays out the board, timer, BLE button and page controls using those margins,
 * starts the writing service and, on API 18+, binds the pen service. Incoming bytes collect in
 * packetBuffer; trimPacketBuffer realigns them to 6-byte packets, and parsePenData turns each
 * packet into pen down, move, tap or up runnables, tracking the stroke with two pending flags. The
 * static helpers let the listener classes reach instance state, and commitRecording checks file
 * paths, the screenshot and the mp3 length before ZipTask runs.
 */
package com.melravan.whiteboard;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.melravan.R;
import com.melravan.utils.BitmapUtil;
import com.melravan.utils.ColorPopupView;
import com.melravan.utils.EraserPopupView;
import com.melravan.utils.Utils;
import com.melravan.utils.WidthPopupView;
import com.melravan.utils.ZoomImageView;
import com.melravan.wb20.board.BoardRenderer;
import com.melravan.wb20.service.WBWritingFileService20;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import yf.ble.smart.yfblesmartpen.a.a;
import yf.ble.smart.yfblesmartpen.services.PenBleService;

public class DrawFragment2 extends WhiteBoardActivity20 {

    /**
     * Pixels per pen unit, always set equal to scale and coordinateScale; parsePenData multiplies
     * pen y by it.
     */
    public static float scaleX;
    /**
     * Despite the name, this is the vertical margin in pixels above and below the board, or 0 when
     * height limits the scale.
     */
    public static float scaleY;
    /**
     * Pixels per pen unit applied to pen x in parsePenData, after x has been shifted by 5000.
     */
    public static float coordinateScale;
    /**
     * Horizontal margin in pixels on each side of the board, or 0 when width limits the scale.
     */
    public static float offsetX;
    public static byte[] scratchBuffer;
    public static boolean initialized = false;
    PenBleService penService;
    TextView bleStatus;
    BluetoothAdapter bluetoothAdapter;
    String penAddress;
    DeviceAdapter deviceAdapter;
    ColorPopupView colorPopup;
    WidthPopupView widthPopup;
    EraserPopupView eraserPopup;
    RelativeLayout bleButton;
    ImageView penColorChoose;
    ImageView penWidthChoose;
    ImageView eraserChoose;
    ImageView controllerIcon;
    RelativeLayout controlPad;
    TextView tip;
    ImageView pauseIcon;
    RelativeLayout pageLayout;
    TextView pageText;
    ImageView leftArrow;
    ImageView rightArrow;
    ZoomImageView zoomImage;
    private AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    private ImageView cancelBtn;
    private ImageView giveupIcon;
    private ImageView uploadIcon;
    private ImageView previewIcon;
    GdxBoardView boardView;
    private View gdxView;
    public RelativeLayout canvasContainer;
    RelativeLayout zoomLayout;
    ProgressBar progressBar;
    private float scale = 1.0f;
    private ImageView progressIcon;
    /**
     * Screen size in pixels; onCreate takes 60dp off the height before computing the board scale.
     */
    public static int screenWidthPx = 0;
    public static int screenHeightPx = 0;
    public static int lastPageIndex = -1;
    /**
     * Current page, shared statically and reset to 1 at the end of each onCreate.
     */
    public static int page = 1;
    int penType = 1;
    public boolean loading = false;
    /**
     * Holds at most 60 bytes, which is ten 6-byte pen packets; packetBufferLength counts the valid
     * bytes, and trimPacketBuffer compacts them in place.
     */
    byte[] packetBuffer = new byte[60];
    int packetBufferLength = 0;
    /**
     * Stroke state for parsePenData: penMovePending becomes true once a pen-down is posted, and
     * penDownPending becomes true once a move is posted. An up packet clears both flags.
     */
    boolean penDownPending = false;
    boolean penMovePending = false;
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    ArrayList<Integer> deviceRssis = new ArrayList<>();
    private boolean isLandscape = false;
    /**
     * penColors is filled with three colours in onCreate, and their order matches cases 0 to 2 in
     * updateColorIcon.
     */
    ArrayList<Color> penColors = new ArrayList<Color>();
    ArrayList<Integer> colorIndexes = new ArrayList<>();
    ArrayList<Integer> widthIndexes = new ArrayList<>();
    int colorIndex = 0;
    int widthIndex = 0;
    int eraserIndex = 0;
    int penStyleIndex = 0;
    /**
     * Formats elapsed milliseconds as minutes:seconds; onCreate sets the zone to UTC so a duration
     * wrapped in a Date is not shifted by the local offset.
     */
    SimpleDateFormat clockFormat = new SimpleDateFormat("mm:ss");
    public ServiceCallback serviceCallback = new ServiceCallback(this);
    /**
     * Passed to the writing service as the "receiver" parcelable, so it is built with
     * serviceCallback to forward service messages.
     */
    private ReadingMsgReceiver readingReceiver = new ReadingMsgReceiver(this, serviceCallback);
    private BoardRenderer renderer;
    AlertDialog.Builder deviceDialogBuilder = null;
    AlertDialog deviceDialog = null;
    boolean scanning = false;
    Handler scanHandler = new Handler();
    private UUID[] serviceUuids = new UUID[]{a.b};
    BluetoothAdapter.LeScanCallback scanCallback = null;
    private BroadcastReceiver statusReceiver = new DrawHost(this);
    private ServiceConnection penServiceConnection = null;
    /**
     * sendDelayedMessage posts messages with what = 1 to this handler.
     */
    Handler delayedHandler = new DelayedMessageHandler(this);
    AdapterView.OnItemClickListener deviceItemListener = new DeviceItemListener(this);
    /**
     * Last mp3 duration in milliseconds that passed the 5-second check in commitRecording.
     */
    long audioDuration = 0;
    /**
     * One retriever is reused by every getAudioDuration call and released in onDestroy.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    AdapterView.OnItemClickListener colorItemListener = new ColorItemListener(this);
    AdapterView.OnItemClickListener widthItemListener = new WidthItemListener(this);
    AdapterView.OnItemClickListener eraserItemListener = new EraserItemListener(this);
    private TextView clockText;
    private RelativeLayout timerLayout;
    private RelativeLayout toolBar;

    /**
     * Opens the player in view mode 5, passing the board file, mp3, screenshot and image paths
     * taken from Utils.
     */
    static void openPreview(DrawFragment2 fragment) {
        Intent intent = new Intent(fragment, PlayerFragment2.class);
        intent.putExtra("viewMode", 5);
        intent.putExtra("index", Utils.getWBFilePath());
        intent.putExtra("audio", Utils.getMp3FilePath());
        intent.putExtra("screen", Utils.getScreenShotFilePath());
        intent.putExtra("image", Utils.getQimgFilePath());
        fragment.startActivity(intent);
    }

    public static int getPage() {
        return page;
    }

    /**
     * Reads two bytes as a little-endian signed short: brr[1] is the high byte. For example,
     * {0x10, 0x27} gives 0x2710 = 10000. Values with the high bit set come out negative.
     */
    private static short toShort(byte[] brr) {
        short ret = 0;
        for (int i = 0; i < 2; i++) {
            ret <<= 8;
            ret |= (short) ((brr[1 - i]) & 255);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses UTC so updateClock shows an elapsed time, for example 125000 ms gives "02:05".
        clockFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView;
        // Inflates the layout that matches isLandscape and locks the sensor orientation to it;
        // both branches take canvasView as the board container.
        if (isLandscape) {
            rootView = inflater.inflate(R.layout.draw_board20_landscape, null);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            canvasContainer = (RelativeLayout) rootView.findViewById(R.id.canvasView);
        } else {
            rootView = inflater.inflate(R.layout.draw_board20_vertical, null);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            canvasContainer = (RelativeLayout) rootView.findViewById(R.id.canvasView);
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        this.renderer = new BoardRenderer(this);
        this.boardView = new GdxBoardView(renderer, 4, getApplicationContext());
        gdxView = initializeForView(this.boardView, config);
        setContentView(rootView);
        toolBar = (RelativeLayout) rootView.findViewById(R.id.toolBar);
        cancelBtn = (ImageView) rootView.findViewById(R.id.cancelBtn);
        eraserChoose = (ImageView) rootView.findViewById(R.id.eraserChoose);
        controllerIcon = (ImageView) rootView.findViewById(R.id.controllerIcon);
        pauseIcon = (ImageView) rootView.findViewById(R.id.pauseIcon);
        controlPad = (RelativeLayout) rootView.findViewById(R.id.controlPad);
        previewIcon = (ImageView) rootView.findViewById(R.id.previewIcon);
        giveupIcon = (ImageView) rootView.findViewById(R.id.giveupIcon);
        uploadIcon = (ImageView) rootView.findViewById(R.id.uploadIcon);
        penColorChoose = (ImageView) rootView.findViewById(R.id.penColorChoose);
        penWidthChoose = (ImageView) rootView.findViewById(R.id.penWidthChoose);
        tip = (TextView) rootView.findViewById(R.id.tip);
        pageLayout = (RelativeLayout) rootView.findViewById(R.id.page);
        progressIcon = (ImageView) rootView.findViewById(R.id.progress);
        progressIcon.setImageResource(R.drawable.progress_loading);
        zoomLayout = (RelativeLayout) rootView.findViewById(R.id.zoomLayout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utils.setScreenWidth((float) metrics.widthPixels * 1.0f);
        Utils.setScreenHeight((float) metrics.heightPixels * 1.0f);
        screenWidthPx = metrics.widthPixels;
        screenHeightPx = metrics.heightPixels;
        // Reserves 60dp of height, so the board is fitted into the remaining area.
        screenHeightPx = (int) (screenHeightPx - BitmapUtil.dip2px(this, 60.0f));
        // width/height ratio of the 10000 x 13333 pen coordinate space
        final float fileRatio = 0.7500188f;
        final float screenRatio = (float) screenWidthPx * 1.0f / (float) screenHeightPx;
        // A screen that is narrower than the pen space is limited by width. Example: 1080 x 1740
        // gives 0.6207 < 0.75, so scale = 0.108, the board is 1440px tall and scaleY = (1740 -
        // 1440) / 2 = 150.
        if (fileRatio >= screenRatio) {
            scale = (float) screenWidthPx / 10000.0f;
            scaleX = scale;
            coordinateScale = scale;
            offsetX = 0;
            scaleY = Math.abs((screenHeightPx - (13333 * scale)) * 0.5f);
        } else {
            // Height-limited case. Example: 1200 x 1400 gives 0.857, so scale = 1400 / 13333 ≈
            // 0.105, the board is 1050px wide and offsetX = (1200 - 1050) / 2 = 75.
            scale = (float) screenHeightPx / 13333.0f;
            scaleX = scale;
            coordinateScale = scale;
            offsetX = Math.abs((screenWidthPx - (10000 * scale)) * 0.5f);
            scaleY = 0;
        }

        // Copies the scale values into a.q and a.r.
        a.q = coordinateScale;
        a.r = scaleX;
        Log.d("tag", " fileRatio: " + fileRatio + " screenRatio: " + screenRatio + "scale" + scale + "added: " + offsetX + " " + scaleY);
        // In board states 1 and 2, a zoomable image is shown over the board area, inset by the
        // board margins plus imageLeft/imageTop/imageRight, and loaded from the qimg file; in any
        // other state the zoom layer is hidden.
        if (boardState == 2 || boardState == 1) {
            zoomImage = new ZoomImageView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins((int) (offsetX + imageLeft), (int) (scaleY + imageTop),
                    (int) (offsetX + imageRight), (int) scaleY);
            zoomLayout.addView(zoomImage, lp);

            BitmapUtil.getImageLoaderInstance(this).loadImage("file://" + Utils.getQimgFilePath(),
                    new ImageLoadListener(this));
        } else {
            zoomLayout.setVisibility((View.GONE));
        }
        // Places the timer bottom-centre, 10dp above the lower board margin.
        RelativeLayout.LayoutParams feignBtnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        feignBtnParams.setMargins(0, 0, 0, (int) scaleY + (int) BitmapUtil.dip2px(this, 10));
        feignBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        feignBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams boardParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Insets the GL view by the margins on every side, so it covers exactly the scaled 10000 x
        // 13333 area.
        boardParams.setMargins((int) offsetX, (int) scaleY, (int) offsetX, (int) scaleY);
        RelativeLayout pageContainer = (RelativeLayout) (LayoutInflater
                .from(this).inflate(R.layout.page, null));
        // Replaces the pageLayout found in the root view with the one from the separately inflated
        // page layout.
        pageLayout = (RelativeLayout) pageContainer.findViewById(R.id.page);
        leftArrow = (ImageView) pageContainer.findViewById(R.id.larrow);
        rightArrow = (ImageView) pageContainer.findViewById(R.id.rarrow);
        pageText = (TextView) pageContainer.findViewById(R.id.pagetxt);
        // The GL view is added before the timer and page controls, so those later children draw on
        // top of it in the RelativeLayout.
        canvasContainer.addView(gdxView, boardParams);
        timerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.timer, null);
        clockText = (TextView) timerLayout.findViewById(R.id.clock);
        canvasContainer.addView(timerLayout, feignBtnParams);
        bleButton = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.ble_btn, null);
        bleStatus = (TextView) bleButton.findViewById(R.id.ble_status);
        bleButton.setOnClickListener(new BleButtonClickListener(this));
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Same margins as in restoreLayout, which re-adds the BLE button to canvasContainer later.
        btnParams.setMargins((int) offsetX + (int) BitmapUtil.dip2px(this, 15.0f), 0,
                0, (int) scaleY + (int) BitmapUtil.dip2px(this, 10));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomLayout.addView(bleButton, btnParams);
        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageParams.setMargins(0, 0,
                (int) offsetX + (int) BitmapUtil.dip2px(this, 6.0f),
                (int) scaleY + (int) BitmapUtil.dip2px(this, 6.0f));
        pageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        canvasContainer.addView(pageContainer, pageParams);
        // Passing null still makes these views clickable, so taps on the timer and toolbar are
        // consumed instead of reaching the board beneath.
        timerLayout.setOnClickListener(null);
        toolBar.setOnClickListener(null);
        cancelBtn.setOnClickListener(new CancelClickListener(this));
        penColorChoose.setOnClickListener(new PenColorClickListener(this));
        penWidthChoose.setOnClickListener(new PenWidthClickListener(this));
        eraserChoose.setOnClickListener(new EraserClickListener(this));
        controllerIcon.setOnClickListener(new ControllerClickListener(this));
        previewIcon.setOnClickListener(new PreviewClickListener(this));
        giveupIcon.setOnClickListener(new GiveupClickListener(this));
        uploadIcon.setOnClickListener(new UploadClickListener(this));
        leftArrow.setOnClickListener(new LeftArrowClickListener(this));
        rightArrow.setOnClickListener(new RightArrowClickListener(this));
        tip.setOnClickListener(new StrokeStore(this));
        pauseIcon.setOnClickListener(new PauseClickListener(this));
        // Starts the writing service with the write action, the callback receiver and the mp3 path
        // to record into.
        Intent service = new Intent(this, WBWritingFileService20.class);
        service.setAction("com.melravan.service.action.write");
        Bundle bundle = new Bundle();
        bundle.putParcelable("receiver", readingReceiver);
        bundle.putString("audio", Utils.getMp3FilePath());
        service.putExtras(bundle);
        startService(service);

        // The BLE scanning APIs used here need API 18. Below that, bluetoothAdapter and
        // deviceAdapter stay null, and checkBluetooth reports that no Bluetooth was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            deviceAdapter = new DeviceAdapter(this);
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            scanCallback = new ScanCallback(this);
            trimPacketBuffer();
            Intent intent = new Intent(this, PenBleService.class);
            penServiceConnection = new PenServiceConnection(this);
            bindService(intent, penServiceConnection, BIND_AUTO_CREATE);
        }
        // Three ink colours; index 0, 1 and 2 match the icons chosen in updateColorIcon.
        penColors.add(Utils.getGdxColor(0xFF333333));
        penColors.add(Utils.getGdxColor(0xFFFC6363));
        penColors.add(Utils.getGdxColor(0xFF73C2FE));
        colorIndexes.add(0);
        colorIndexes.add(1);
        colorIndexes.add(2);
        widthIndexes.add(0);
        widthIndexes.add(1);
        widthIndexes.add(2);
        page = 1;
    }

    static void resumeRecording(DrawFragment2 fragment) {
        fragment.toggleRecording(true);
    }

    // Each pen packet is 6 bytes: 0x80, a status byte (0x80/0x81/0x88), then little-endian x and y.
    static void parsePenData(DrawFragment2 fragment, byte[] data, int length) {
        byte[] xBytes = new byte[2];
        byte[] yBytes = new byte[2];
        // Only whole packets are read: with length 20, offsets 0, 6 and 12 are parsed and the last
        // 2 bytes are ignored. Packets without a valid header pair are skipped.
        for (int i = 0; i < length / 6 * 6; i += 6) {
            if (toHex(data[i]).equals("80")
                    && (toHex(data[i + 1]).equals("80")
                    || toHex(data[i + 1]).equals("81") || toHex(data[i + 1]).equals("88"))) {
                xBytes[0] = data[i + 2];
                xBytes[1] = data[i + 3];
                yBytes[0] = data[i + 4];
                yBytes[1] = data[i + 5];
                short penX = toShort(xBytes);
                short penY = toShort(yBytes);
                // The +5000 shift makes pen x -5000 map to 0 px and pen x 5000 map to 10000 *
                // scale, the full board width. Pen y is scaled with no shift.
                float px = (penX + 5000) * coordinateScale;
                float py = penY * scaleX;
                Log.d("tag", "DrawFragment2 x: " + (int) penX + " y: " + (int) penY + " px: " + px + " py: " + py);
                // Status 0x81 is the pen touching: the first such packet posts a down and later
                // ones post moves. Status 0x80 passes the header check but posts nothing.
                if (toHex(data[i]).equals("80") && toHex(data[i + 1]).equals("81")) {
                    if (!fragment.penMovePending) {
                        fragment.postRunnable(new PenDownRunnable(fragment, px, py));
                        fragment.penMovePending = true;
                    } else {
                        fragment.postRunnable(new PenMoveRunnable(fragment, px, py));
                        fragment.penDownPending = true;
                    }
                } else if (toHex(data[i]).equals("80") && toHex(data[i + 1]).equals("88")) {
                    // Status 0x88 is the lift. If no down was posted, it becomes a tap. If a
                    // stroke was open, an up is posted and both flags reset, so the next 0x81
                    // starts a new stroke.
                    if (!fragment.penMovePending) {
                        fragment.postRunnable(new PenTapRunnable(fragment, px, py));
                    }
                    if (fragment.penDownPending || fragment.penMovePending) {
                        fragment.postRunnable(new PenUpRunnable(fragment, px, py));
                        fragment.penMovePending = false;
                        fragment.penDownPending = false;
                    }
                }
            }
        }
    }

    static void clearScanning(DrawFragment2 fragment) {
        // Only clears the flag; the scanner itself is not stopped here.
        fragment.scanning = false;
    }

    static boolean isBluetoothReady(DrawFragment2 fragment) {
        return fragment.checkBluetooth(false);
    }

    static void stopScan(DrawFragment2 fragment) {
        fragment.scanDevices(false);
    }

    static void hideScanState(DrawFragment2 fragment) {
        fragment.postScanState(false);
    }

    /**
     * Only proceeds when an adapter exists and is enabled; otherwise checkBluetooth shows a toast
     * or the enable request.
     */
    static void showDeviceDialog(DrawFragment2 fragment) {
        if (fragment.checkBluetooth(true)) {
            // Stops any running scan before clearing the lists, so the old results are gone and
            // scanDevices(true) starts a fresh timed scan.
            if (fragment.scanning) {
                fragment.scanDevices(false);
            }
            fragment.devices.clear();
            fragment.deviceRssis.clear();
            fragment.deviceAdapter.notifyDataSetChanged();
            DeviceAdapter.reset(fragment.deviceAdapter);
            View dialogView = fragment.getLayoutInflater().inflate(R.layout.ble_layout, null);
            TextView cancel = (TextView) dialogView.findViewById(R.id.cancelBtn);
            TextView confirm = (TextView) dialogView.findViewById(R.id.confirmButton);
            // progressBar is taken from the new dialog view before the scan starts and posts its
            // state.
            fragment.progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
            fragment.scanDevices(true);
            ((TextView) dialogView.findViewById(R.id.title))
                    .setText("请选择需要匹配的设备");
            ListView listView = (ListView) dialogView.findViewById(R.id.listview);
            listView.setAdapter(fragment.deviceAdapter);
            listView.setOnItemClickListener(fragment.deviceItemListener);
            fragment.deviceDialogBuilder = new AlertDialog.Builder(fragment);
            // The dialog is shown first, and its content is then replaced with the custom
            // device-list layout.
            fragment.deviceDialog = fragment.deviceDialogBuilder.show();
            fragment.deviceDialog.setContentView(dialogView);
            cancel.setOnClickListener(new BleCancelClickListener(fragment));
            confirm.setOnClickListener(new BleConfirmClickListener(fragment));
        }
    }

    static void sendDelayedMessage(DrawFragment2 fragment, long delay) {
        Message message = Message.obtain();
        // what = 1 is the message code for DelayedMessageHandler.
        message.what = 1;
        fragment.delayedHandler.sendMessageDelayed(message, delay);
    }

    static void resetPen(DrawFragment2 fragment) {
        Log.d("ble", "reset");
        fragment.penService.a();
    }

    static boolean connectPen(DrawFragment2 fragment) {
        // Returns false until the pen service is bound and a device address has been chosen;
        // otherwise it connects with penType, which is 1.
        return fragment.penService != null && fragment.penAddress != null
                ? fragment.penService.a(fragment.penAddress, fragment.penType) : false;
    }

    static void startLoading(DrawFragment2 fragment, boolean flag) {
        // setLoading(true) runs before the runnable is posted, so further calls return at once
        // until loading is cleared.
        if (!fragment.loading) {
            fragment.setLoading(true);
            fragment.postRunnable(new LoadingRunnable(fragment, flag));
        }
    }

    static void updateColorIcon(DrawFragment2 fragment) {
        // Any index other than 0, 1 or 2 leaves the current icon unchanged.
        switch (fragment.colorIndex) {
            case 0:
                fragment.penColorChoose.setImageResource(R.drawable.pen_color_choose);
                break;
            case 1:
                fragment.penColorChoose.setImageResource(R.drawable.pen_color_red);
                break;
            case 2:
                fragment.penColorChoose.setImageResource(R.drawable.pen_color_blue);
                break;
            default:
                break;
        }
    }

    static void postStatusText(DrawFragment2 fragment, String text) {
        // Runs on the UI thread, so it can be called from service or Bluetooth callbacks.
        fragment.runOnUiThread(new StatusTextRunnable(fragment, text));
    }

    static void commitRecording(DrawFragment2 fragment) {
        String mp3FilePath = Utils.getMp3FilePath();
        String qimgFilePath = Utils.getQimgFilePath();
        String screenShotFilePath = Utils.getScreenShotFilePath();
        String wbFilePath = Utils.getWBFilePath();
        // All four output paths must exist, and the screenshot must be ready, before the audio is
        // examined.
        if (mp3FilePath != null && qimgFilePath != null && screenShotFilePath != null && wbFilePath != null) {
            if (!ScreenShotChecker.isReady(screenShotFilePath)) {
                Toast.makeText(fragment, "截图生成中，请稍候", Toast.LENGTH_LONG).show();
            } else {
                long duration = fragment.getAudioDuration(mp3FilePath);
                // The codes come from getAudioDuration: -2 means the file is not mp3, -1 means it
                // is 5000 ms or shorter, and -3 means there is no path or the file cannot be read.
                if (duration == -2) {
                    Toast.makeText(fragment, "非法格式，必须是mp3", Toast.LENGTH_LONG).show();
                } else if (duration == -1) {
                    Toast.makeText(fragment, "录音不足5秒", Toast.LENGTH_LONG).show();
                } else if (duration == -3) {
                    Toast.makeText(fragment, "无mp3文件", Toast.LENGTH_LONG).show();
                } else {
                    // A positive result is already over 5000 ms, so it is stored and the stored
                    // value passes the check below.
                    if (duration >= 5000) {
                        fragment.audioDuration = duration;
                    }
                    if (fragment.audioDuration < 5000) {
                        Toast.makeText(fragment, "录音不足5秒", Toast.LENGTH_LONG).show();
                    } else {
                        new ZipTask(fragment).execute(new String[]{"zip"});
                    }
                }
            }
        } else {
            Toast.makeText(fragment, "缺少必要的文件路径", Toast.LENGTH_LONG).show();
        }
    }

    // Drops bytes before the first packet header and between headers that are not 6 bytes apart.
    final void trimPacketBuffer() {
        int length = packetBufferLength;
        int[] indexes = new int[40];
        int size = 0;
        // First pass: records the offset of each 0x80 byte followed by 0x80, 0x81 or 0x88, in
        // buffer order, up to 40 offsets.
        for (int i = 0; i < length; i++) {
            if (toHex(packetBuffer[i]).equals("80")
                    && (toHex(packetBuffer[i + 1]).equals("80")
                    || toHex(packetBuffer[i + 1]).equals("81") || toHex(
                    packetBuffer[i + 1]).equals("88"))) {
                indexes[size++] = i;
            }
        }

        // Compaction needs at least two headers. A single header, or trailing bytes after the last
        // header, are kept because they may be an incomplete packet still arriving.
        if (size >= 2) {
            int removed = 0;
            for (int i = 0; i < size - 1; i++) {
                // Leading junk before the first header is shifted out; i * 6 is 0 here, so the
                // whole buffer moves left by indexes[0].
                if (i == 0 && indexes[0] != 0) {
                    int delta = indexes[0];
                    for (int j = 0; j < packetBufferLength - delta; j++) {
                        packetBuffer[i * 6 + j] = packetBuffer[i * 6 + j + delta];
                    }
                    packetBufferLength = packetBufferLength - delta;
                    removed = delta;
                }
                // removed converts the original offsets in indexes into current positions after
                // earlier shifts.
                int delta = indexes[i + 1] - indexes[i];
                if (delta != 6) {
                    int start = indexes[i] - removed;
                    // A gap over 6 keeps the packet's 6 bytes and deletes the excess. Example:
                    // headers at 3, 9 and 18 become 0, 6 and 15 after the first shift; the gap 9
                    // then removes bytes 12 to 14, leaving headers at 0, 6 and 12.
                    if (delta > 6) {
                        start += 6;
                        delta -= 6;
                    }
                    // A gap under 6 deletes the truncated packet itself. Example: headers at 0, 4
                    // and 10 remove bytes 0 to 3, so the next header moves to offset 0.
                    for (int j = start; j < packetBufferLength - delta; j++) {
                        packetBuffer[j] = packetBuffer[j + delta];
                    }
                    packetBufferLength = packetBufferLength - delta;
                    removed += delta;
                }
            }
        }
        // With no header in 6 or more bytes, nothing is usable, so the buffer is replaced with an
        // empty one.
        if (size == 0 && packetBufferLength >= 6) {
            packetBuffer = null;
            packetBuffer = new byte[60];
            packetBufferLength = 0;
        }
    }

    private static String toHex(byte data) {
        StringBuilder ret = new StringBuilder();
        String charSet = "0123456789ABCDEF";
        // Masking after the shift drops sign extension: (byte) 0x80 is -128, -128 >> 4 is -8, and
        // -8 & 0x0F is 8, giving "80". Digits are upper case, matching the literals they are
        // compared to.
        ret.append(charSet.charAt((data >> 4) & 0x0F));
        ret.append(charSet.charAt(data & 0x0F));
        return ret.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    /**
     * btnType 1 asks to leave, 2 to clear all strokes and 3 to finish recording;
     * ConfirmDialogListener receives the same type to act on. Any other value keeps the layout's
     * default text.
     */
    public final void showConfirmDialog(final int btnType) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialog = dialogBuilder.show();
        View ok_cancel = this.getLayoutInflater().inflate(R.layout.wb_dialog,
                null);
        View cancel = ok_cancel.findViewById(R.id.cancelBtn);
        View ok = ok_cancel.findViewById(R.id.confirmButton);
        TextView text = (TextView) ok_cancel.findViewById(R.id.content_text);
        if (btnType == 1) {
            text.setText("确认离开当前页面?您录制的白板将丢失");
        } else if (btnType == 3) {
            text.setText("确定录制完毕?");
        } else if (btnType == 2) {
            text.setText("确定清除所有笔迹?");
        }

        // The dialog is already shown, so its content is replaced with the custom view.
        dialog.setContentView(ok_cancel);
        cancel.setOnClickListener(new CancelDialogListener(this));

        // 实现弹框的确定、取消的按钮事件
        ok.setOnClickListener(new ConfirmDialogListener(this, btnType));

    }


    /**
     * Returns the mp3 length in milliseconds when it is over 5000 ms. Otherwise it returns -3 for
     * an empty path or an unreadable source, -2 for a MIME type other than audio/mpeg, and -1 when
     * the length is 5000 ms or less. For example, "4800" gives -1 and "12000" gives 12000.
     */
    private long getAudioDuration(String path) {
        long time = -3;
        long durationValue = 0;
        if (TextUtils.isEmpty(path)) {
            return time;
        }
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            return time;
        }
        String mimeType = retriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        if ("audio/mpeg".equals(mimeType)) {
            String duration = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Long valueOf = Long.valueOf(0);
            try {
                // A missing duration makes parseLong throw NumberFormatException, so it counts as
                // 0 and gives -1.
                durationValue = Long.parseLong(duration);
            } catch (NumberFormatException e) {
                durationValue = 0;
            }
            if (durationValue > 5000) {
                time = durationValue;
            } else {
                time = -1;
            }

        } else {
            time = -2;
        }
        return time;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the writing service started in onCreate, if an instance exists.
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            service.stop();
        }
        if (this.zoomImage != null) {
            this.zoomImage.destroyDrawingCache();
        }
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            yf.ble.smart.yfblesmartpen.a.b.z = true;
            // Clearing the address makes connectPen return false from now on; unbinding only
            // happens when onCreate bound the service on API 18+.
            this.penAddress = null;
            if (penServiceConnection != null) {
                unbindService(penServiceConnection);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(a.g);
        intentFilter.addAction(a.h);
        intentFilter.addAction(a.j);
        intentFilter.addAction(a.i);
        intentFilter.addAction(a.f);
        intentFilter.addAction(a.k);
        // Registered here and unregistered in onPause, so the pen status broadcasts are only
        // handled while the screen is in front.
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen only pauses recording; it never resumes it.
        this.toggleRecording(false);
        unregisterReceiver(statusReceiver);
    }


    /**
     * With true it toggles between pause and resume; with false it only pauses. The pause icon
     * shows the resume image while recording is paused.
     */
    private void toggleRecording(boolean autoScroll) {
        WBWritingFileService20 service = WBWritingFileService20.getInstance();
        if (service != null) {
            if (autoScroll) {
                if (!service.isPaused()) {
                    service.pause();
                    pauseIcon.setImageResource(R.drawable.resume_btn);
                } else {
                    long time = service.resume();
                    // A non-negative resume time restarts the clock display through
                    // RecordingTimeRunnable; a negative one is reported as a timing error.
                    if (time >= 0) {
                        this.postRunnable(new RecordingTimeRunnable(this, time));
                    } else {
                        Toast.makeText(this, "计算时间间隔出错", Toast.LENGTH_LONG)
                                .show();
                    }
                    pauseIcon.setImageResource(R.drawable.pause_btn);
                }
            } else {
                if (!service.isPaused()) {
                    service.pause();
                    pauseIcon.setImageResource(R.drawable.resume_btn);
                }
            }
        }
    }

    /**
     * A missing adapter always gives false with a toast. A disabled adapter only gives false, and
     * opens the enable request, when toastNoBle is true; isBluetoothReady passes false, so a
     * disabled adapter counts as ready there.
     */
    final boolean checkBluetooth(boolean toastNoBle) {
        boolean result = true;
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "未检测到蓝牙设备", Toast.LENGTH_LONG).show();
            result = false;
        }
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled() && toastNoBle) {
            final Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enableBtIntent);
            result = false;
        }
        return result;
    }

    final void scanDevices(boolean autoScroll) {
        if (autoScroll) {
            // Schedules StopScanRunnable after a.a milliseconds, so every scan started here ends
            // by itself.
            scanHandler.postDelayed(new StopScanRunnable(this), a.a);
            scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
            postScanState(true);
        } else {
            // Clears every pending callback on scanHandler, including the scheduled stop, before
            // stopping the LE scan.
            scanHandler.removeCallbacksAndMessages(null);
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            postScanState(false);
        }
    }

    final void postScanState(boolean autoScroll) {
        this.runOnUiThread(new ScanStateRunnable(this, autoScroll));
    }

    public final void updateClock(long time) {
        // Negative times are ignored, so the clock keeps its last value.
        if (time >= 0) {
            this.clockText.setText(clockFormat.format(new Date(time)));
        }
    }

    public final void restoreLayout() {
        // Empties the zoom layer, which also detaches the BLE button. This lets it be re-added to
        // canvasContainer, since a view with a parent cannot be added again.
        this.zoomLayout.removeAllViews();
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins((int) offsetX + (int) BitmapUtil.dip2px(this, 15.0f), 0,
                0, (int) scaleY + (int) BitmapUtil.dip2px(this, 10));
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.canvasContainer.addView(this.bleButton, btnParams);
        // Saves where the zoomed image ended up, offset by imageLeft/imageTop, and its bitmap size
        // into Utils before hiding it.
        if (zoomImage != null) {
            Utils.setScaleImageX(zoomImage.getImageX() + imageLeft);
            Utils.setScaleImageY(zoomImage.getImageY() + imageTop);
            Utils.setScaleImageWidth(zoomImage.currentBitmapWidth);
            Utils.setScaleImageHeight(zoomImage.currentBitmapHeight);
            zoomImage.setVisibility(View.GONE);
        }
        if (this.pageLayout != null) {
            // Shows the drawing controls and hides the cancel button, switching the screen into
            // editing mode.
            pageLayout.setVisibility(View.VISIBLE);
        }
        if (penColorChoose != null) {
            penColorChoose.setVisibility(View.VISIBLE);
        }
        if (penWidthChoose != null) {
            penWidthChoose.setVisibility(View.VISIBLE);
        }
        if (eraserChoose != null) {
            eraserChoose.setVisibility(View.VISIBLE);
        }
        if (cancelBtn != null) {
            cancelBtn.setVisibility(View.GONE);
        }
        if (pauseIcon != null) {
            pauseIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void setLoading(boolean loading) {
        if (loading) {
            this.loading = loading;
            ((AnimationDrawable) this.progressIcon.getDrawable()).start();
            this.progressIcon.setVisibility(View.VISIBLE);
        } else {
            this.loading = loading;
            ((AnimationDrawable) this.progressIcon.getDrawable()).stop();
            this.progressIcon.setVisibility(View.GONE);
        }
    }
}
