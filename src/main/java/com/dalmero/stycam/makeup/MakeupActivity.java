/*
 * Edits one photo with makeup presets and then saves and shares it. onCreate reads the image
 * source from the intent and starts two jobs. A background thread builds the makeup list. A
 * progress-wrapped task decodes the photo, hands it to MakeUpEngine, may crop it to the face,
 * detects faces, then joins the list thread before it picks a preset and applies it at the default
 * level. The engine draws into the shared `bitmap`, which is shown again after each call.
 * faceCount decides between applying makeup and showing a no-face dialog, which opens a manual
 * face-point screen whose result (request 4353) supplies face info. Saving composes the chosen
 * watermark onto the bitmap, writes a JPEG, registers it and opens the share screen (request 2).
 */
package com.dalmero.stycam.makeup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.share.MakeupShareActivity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppUtil;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DebugLogger;
import com.melnetor.util.DeviceFeatures;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.ZipDownloader;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.dalmero.stycam.AppSettings;
import com.dalmero.stycam.BaseActivity;
import com.dalmero.stycam.R;
import com.dalmero.stycam.makeup.model.DownloadableMakeUpItem;
import com.dalmero.stycam.makeup.model.MakeUpItem;
import com.dalmero.stycam.makeup.model.MakeupDataManager;
import com.dalmero.stycam.makeup.widget.MakeListItemView;
import com.dalmero.stycam.makeup.widget.MakeUpListAdapter;
import com.dalmero.stycam.makeup.widget.MakeupToolbarPanel;
import com.dalmero.stycam.makeup.widget.ScaledImageView;
import com.melnetor.util.MediaSaver;
import com.melnetor.util.CameraHelper;
import com.ixtanex.hz.selfportrait.detect.FaceInfo;
import com.ixtanex.hz.selfportrait.makeup.MKFacePointActivity;
import com.cydelor.engine.MakeUpEngine;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkAdapter;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 美妆编辑页面
 */
public class MakeupActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MakeUpListAdapter.OnItemClickListener {
	/**
	 * Used as the log tag when readFileBytes fails.
	 */
	private static final String TAG = MakeupActivity.class.getSimpleName();

	/**
	 * Set by saveResultToFile. saveImage reuses them to share the last file again when neither the
	 * makeup nor the watermark has changed since.
	 */
	private String savedImagePath = null;
	private Uri savedImageUri = null;

	/**
	 * Set to true on the UI thread each time makeup is applied. It makes onBackPressed ask for
	 * confirmation and is cleared by saveImage.
	 */
	private boolean hasChanged = false; // 记录当前是否发生过变化
	/**
	 * initWatermark sets this to true, so the first save always writes a file.
	 */
	private boolean watermarkChanged = false;
	private List<MakeUpItem> makeupItems = new ArrayList<>(); // 美妆项列表
	// 选择的美妆项
	private MakeUpItem selectedMakeup = null;
	/**
	 * Can stay -1 when findMakeupIndex finds nothing and findFirstNormalMakeup finds no plain
	 * item. applyMakeupLevel only selects and scrolls when it is above -1.
	 */
	private int selectedPosition; // 选择美妆项的位置

	private WatermarkListView watermarkListView = null;
	protected Animation showAnimation = null;
	protected Animation hideAnimation = null;
	private int watermarkIndex = 0;
	/**
	 * Upper bound in pixels for both sides when decoding. loadScaledBitmap lowers it to 1024 or
	 * 1200 on weaker devices. It also bounds the decode of natively cropped data.
	 */
	private int maxSize = 1600;

	private MakeupToolbarPanel adjustController = null; // 美妆微调类
	private String imagePath = "";
	/**
	 * When set from the intent, loadMakeupList preselects the item whose path ends with
	 * makeup_v2/<this name>.
	 */
	public String makeupResFolderName = null;

	/**
	 * Encoded image bytes returned by the engine's cropImage. They are decoded with BitmapUtil
	 * within maxSize.
	 */
	private byte[] faceImageData = null; // 编辑的图像数据

	private MakeUpEngine makeUpEngine; // 美妆引擎
	/**
	 * Engine calls (applyMakeup, showOriginal, showMakeup) receive this object, and the code then
	 * shows the same object again. The rendered result therefore lives in it.
	 */
	private Bitmap bitmap; // 当前编辑的位图
	private Uri imageUri;
	/**
	 * Size of the first decoded bitmap, taken before any face crop. applyMakeupLevel passes these
	 * values to the engine.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * When true, the loaded photo is flipped horizontally. The flag is also forwarded to the
	 * face-point screen.
	 */
	boolean mirror;
	/**
	 * 1 is reported as "camera" in save stats, and with the "crop" extra it enables face cropping.
	 * 2 always enables face cropping. The value is forwarded to the share screen.
	 */
	private int shareFromActivity;

	/**
	 * Order matters here. Views must exist before initWatermark uses displayView. loadMakeupList
	 * must start loadThread before loadAndDetectFace, whose worker joins it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime(MakeupActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup);

		// A non-empty "path" extra below replaces the intent's data URI with a file URI for that
		// path.
		imageUri = getIntent().getData();
		mirror = getIntent().getBooleanExtra("mirror", false);
	    shareFromActivity = getIntent().getIntExtra("share_from_activity", 0);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            makeupResFolderName = getIntent().getStringExtra("makeup_resfolder_name");
        }
		makeUpEngine = new MakeUpEngine(getApplicationContext()); // 载入引擎
		imagePath = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(imagePath)) {
			imageUri = Uri.fromFile(new File(imagePath));
		}
		if (imageUri == null) {
            finish();
            return;
		}

		Log.e("kato", "mPath:" + imagePath);
		// A bounds-only decode fills outWidth/outHeight without allocating pixels, so the engine
		// learns the full-size dimensions cheaply.
		if (!TextUtils.isEmpty(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			makeUpEngine.originalWidth = options.outWidth;
			makeUpEngine.originalHeight = options.outHeight;
			Log.e("kato", "ori w:" + makeUpEngine.originalWidth + " h:" + makeUpEngine.originalHeight);
		}

		if (appState.context == null) {
            appState.context = getApplicationContext();
        }

		// Restores the last applied makeup by its stored path, and drops it if the item is no
		// longer valid.
		String path = appState.getMakeupItemIndexPre();
		if (!TextUtils.isEmpty(path)) {
			selectedMakeup = new MakeUpItem(getApplication(), path);
			if (!selectedMakeup.isValid()) {
				selectedMakeup = null;
			}
		}

		// Must be created before loadMakeupList and before any list click, since both use it.
		makeupDataManager = new MakeupDataManager(getApplication());

		initViews();
		initWatermark();

		loadMakeupList();
        loadAndDetectFace();
	}

	/**
	 * Reads a file's bytes, trying the app assets under the same name first and the file system
	 * second. The buffer is sized to the file length (1024 if that is 0). It serves as the chunk
	 * buffer for the asset copy and as the whole target for the file read. Returns null only when
	 * both reads fail.
	 */
	private byte[] readFileBytes(String name) {
		File file = new File(name);
		byte[] buffer = new byte[(int) file.length()];
		if (buffer == null || buffer.length == 0) {
			buffer = new byte[1024];
		}
		InputStream mInput = null;
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		int len;
		try {
			// Asset path: each read chunk is appended to outputStream, and the collected bytes
			// replace buffer.
			mInput = getAssets().open(name);
			outputStream = new ByteArrayOutputStream();
			while ((len = mInput.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			buffer = outputStream.toByteArray();
		} catch (IOException e) {
			if (mInput != null) {
				try {
					mInput.close();
				} catch (IOException e1) {

				}
			}
			// 资源中读取失败时，改为直接读取文件
			try {
				// File path: a single read into the buffer sized to the file length.
				inputStream = new FileInputStream(file);
				inputStream.read(buffer);
			} catch (IOException e1) {
				StackTraceElement[] trace = e1.getStackTrace();
				Log.e(TAG, "Err in loadBuff IOException--->Line" + trace[0].getLineNumber());
				return null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ex) {

					}
				}
			}

			return buffer;

		} finally {
			if (mInput != null) {
				try {
					mInput.close();
				} catch (IOException ex) {

				}
			}
		}
		return buffer;
	}
	/**
	 * Loads the slide animations and applies the saved watermark index to the display. It then
	 * wires the list so that a selection updates the display, the stats and the stored index.
	 */
	private void initWatermark() {
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out);

		watermarkIndex = appState.getWatermarkIndex();

		displayView.setWaterMark(getCurrentWatermark(), watermarkIndex);
		watermarkChanged = true;

		watermarkListView = (WatermarkListView) findViewById(R.id.watermark_list);
		watermarkListView.setCurrentIndex(watermarkIndex);
		watermarkListView.setDownClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideWatermarkList();
			}
		});
		// The stored index is looked up in WatermarkManager's list, so it is the watermark's
		// position there. Any exception from this lookup or store is ignored and the selection
		// still applies.
		watermarkListView.setOnWaterSelectedListener(new WatermarkAdapter.OnWatermarkSelectedListener() {
			@Override
			public void onWatermarkSelected(Watermark watermark, int index) {
				HashMap<String, String> map = new HashMap<String, String>(); // 添加参数
				map.put("watermark_name", ""+index);

				watermarkIndex = index;
				StatApi.onEvent(getApplicationContext(), "beautyEdit_watermark_click", map);
				displayView.setWaterMark(watermark, index);
				watermarkChanged = true;

				try {
					appState.setWatermarkIndex(WatermarkManager.getWatermarks().indexOf(watermark));
				} catch (Exception ignore) {

				}
			}
		});
	}

	/**
	 * Runs only when a watermark is enabled. It shows the list, then hides it 1000 ms later
	 * through handler. applyMakeupLevel calls this after each render.
	 */
	private void autoHideWatermark() {
		if (appState.isWatermarkSet()) {
			Runnable sRunner = new Runnable() {
				@Override
				public void run() {
					showWatermarkList();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideWatermarkList();
						}
					}, 1000);
				}
			};
			runOnUiThread(sRunner);
		}
	}
	/**
	 * Animates only when the list is not already visible. bringToFront keeps it above the display
	 * view.
	 */
	public void showWatermarkList() {
		if (watermarkListView.getVisibility() != View.VISIBLE) {
			watermarkListView.setVisibility(View.VISIBLE);
			watermarkListView.startAnimation(showAnimation);
			watermarkListView.bringToFront();
		}
	}
	/**
	 * Sets the list to GONE and runs the hide animation even if it was already hidden.
	 */
	private void hideWatermarkList() {
			watermarkListView.setVisibility(View.GONE);
			watermarkListView.startAnimation(hideAnimation);
	}

	/**
	 * Returns null when watermarks are off. Otherwise it indexes WatermarkManager's list with the
	 * stored index.
	 */
	public Watermark getCurrentWatermark() {
		if (!appState.isWatermarkSet()) {
            return null;
        }
		List<Watermark> watemarks = WatermarkManager.getWatermarks();
		return watemarks.get(appState.getWatermarkIndex());
	}
	/**
	 * The display view composes the watermark onto the bitmap. saveResultToFile recycles the
	 * result only when it is a different object from `bitmap`.
	 */
	public Bitmap renderResultBitmap() {
		return displayView.addWatermark(bitmap);
	}

	private ImageView backButton; // 返回按钮
	private ImageView saveButton; // 保存按钮
	private ScaledImageView displayView; // 主显示区域
	private ImageButton compareButton; // 对比按钮
	private SeekBar seekBar; // 调节进度条
	private TextView progressText; // 调节进度的文本

	private RecyclerView recyclerView; // 美妆列表
	private MakeUpListAdapter makeupAdapter; // 美妆列表的对应的适配器
	private MakeupDataManager makeupDataManager; // 美妆数据管理类
	private ImageView adjustButton; // 微调按钮
	private View adjustPointView;
	/**
	 * Started by loadMakeupList. The face-loading worker joins it before it reads makeupItems or
	 * selectedMakeup.
	 */
	private Thread loadThread;
	/**
	 * Number of faces reported by the engine. Any value above 0 allows makeup to be applied, and 0
	 * or less leads to the no-face dialog. It is set to 1 when manual face points come back.
	 */
	private int faceCount;

	/**
	 * Used only to schedule hiding of the progress text. Other deferred work goes through the
	 * inherited handler.
	 */
	protected Handler mainHandler = new Handler();

	/**
	 * Binds the views. The compare button and the seek bar stay disabled, and the adjust button
	 * stays hidden, until the first makeup render enables them.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_makeup_back);
		backButton.setOnClickListener(this);
		saveButton = (ImageView) findViewById(R.id.iv_makeup_save);
		saveButton.setOnClickListener(this);

		displayView = (ScaledImageView) findViewById(R.id.iv_display);
		displayView.setOnViewClickListener(displayClickListener);
		compareButton = (ImageButton) findViewById(R.id.makeup_btn_compare);
		compareButton.setOnTouchListener(compareTouchListener);
		compareButton.setEnabled(false);
		seekBar = (SeekBar) findViewById(R.id.makeup_seek);
		seekBar.setEnabled(false);
		progressText = (TextView) findViewById(R.id.tv_showProgress);
		progressText.setShadowLayer(3,0,1,Color.parseColor("#4D000000"));
		seekBar.setOnSeekBarChangeListener(this);
		recyclerView = (RecyclerView) findViewById(R.id.rv_makeup);
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(null);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);

		makeupAdapter = new MakeUpListAdapter(this, this);
		recyclerView.setAdapter(makeupAdapter);

		adjustPointView = findViewById(R.id.minor_adjust_point_view);
		// 拦截点击，避免传递到下层视图
		adjustPointView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// Any change made in the fine-adjust panel re-applies the current makeup at the default
		// level.
		adjustController = new MakeupToolbarPanel(this, makeUpEngine, new MakeupToolbarPanel.OnMakeupChangedListener() {
			@Override
			public void onMakeupChanged() {
				applyDefaultLevel();
			}
		});
		adjustButton = (ImageView) findViewById(R.id.adjust_btn);
		adjustButton.setEnabled(false);
		adjustButton.setVisibility(View.GONE);
		adjustButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel gets the current rendered bitmap before adjust mode opens.
				adjustController.setFaceImage(bitmap);
				enterAdjustMode();
			}
		});

		// 更改按钮背景
		if (Build.VERSION.SDK_INT >= 21) {
            if (backButton != null) {
                backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
            if (saveButton != null) {
                saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            }
		}
	}

    /**
     * Work runs inside AppUtil.runWithProgress. It decodes only when no usable bitmap exists, and
     * the engine receives the full decoded image first. The width/height ratio is rounded to two
     * decimals for portrait images only. For example, 1200x1600 gives 0.75, which is inside
     * 0.7–0.8, so no crop is made. 1080x1920 gives 0.56, so a crop is made. Landscape keeps 1 and
     * is always a crop candidate.
     */
    private void loadAndDetectFace() {
        AppUtil.runWithProgress(MakeupActivity.this, new Runnable() {
            @Override
            public void run() {
                Bitmap decodeBitmap = null;
                if (imageUri != null) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        decodeBitmap = loadScaledBitmap(imageUri);
                        if (decodeBitmap == null) {
                            finish();
                            return;
                        }
                    }
                }
                bitmapWidth = decodeBitmap.getWidth();
                bitmapHeight = decodeBitmap.getHeight();
				makeUpEngine.setBitmap(decodeBitmap); // 供引擎渲染的图片
                float scalef = 1;
                if (bitmapWidth < bitmapHeight) {
                    scalef = Math.round(((float) bitmapWidth / bitmapHeight) * 100) / 100f;
                }
                boolean isScale = false;
                if (scalef < 0.7f || scalef > 0.8f) {
                    isScale = true;
                }
				int cropMode = 0;
                Log.e("kato","isScale:" + isScale + " scale:" + scalef);
				// Crop mode needs either shareFromActivity 2, or 1 together with the "crop" intent
				// extra.
				if (shareFromActivity == 2 || (shareFromActivity == 1 && getIntent().getBooleanExtra("crop",false))) {
					cropMode = 1;
				}
                 if (cropMode == 1 && isScale) {
                    DebugLogger.begin("JNI face Rect");
                    // The first detection uses mode 0 on the full image, only to find the region
                    // to crop.
                    faceCount = makeUpEngine.detectFaces(0);
                    DebugLogger.end("JNI face Rect");

					int length = TextUtils.isEmpty(imagePath) ? 0 : (int) new File(imagePath).length() ;
					// Integer division turns bytes into whole megabytes. For example, 2,500,000
					// bytes gives 2, so the original bytes are not read and the crop falls to the
					// Java path.
					length = length / 1024 / 1024;
					if (length < 2 && !TextUtils.isEmpty(imagePath)) {
                          makeUpEngine.originalData = readFileBytes(imagePath);
                    }
					Log.e("kato", "len:" + length);
                    if (faceCount <= 0) {
						makeUpEngine.resetFaceRect();
					}
					// 非jpg图片或大于2M的图片在Java层裁剪
					boolean facePointFalg = true;
					if (!TextUtils.isEmpty(imagePath) && (imagePath == null || !imagePath.endsWith("jpg")) && (imagePath == null || !imagePath.endsWith("jpeg"))) {
						facePointFalg = false;
					}
					if (facePointFalg && length >= 2) {
						facePointFalg = false;
					}
                    RectF faceRegion = makeUpEngine.getFaceCropRect(facePointFalg);

					if (!facePointFalg) {
						Log.e("kato", "jave crop");
						DebugLogger.begin("jave crop Button");
						Bitmap mBitmap = null;
						if (faceRegion != null) {
							mBitmap = Bitmap.createBitmap(decodeBitmap, (int) faceRegion.left, (int) faceRegion.top,
									(int) faceRegion.width(), (int) faceRegion.height());
						}
						DebugLogger.end("jave crop Button");
						DebugLogger.begin("faceOutLine");
						// A successful crop from either path goes to setCapturedBitmap, which
						// reloads the engine and detects again. Otherwise detection runs with mode
						// 1 on the uncropped image.
						if (mBitmap != null) {
							setCapturedBitmap(mBitmap);
							DebugLogger.end("faceOutLine");
						} else {
							faceCount = makeUpEngine.detectFaces(1);
							bitmap = decodeBitmap;
						}
					} else {
						Log.e("kato", "JNI crop");
						DebugLogger.begin("JNI crop Button");
						faceImageData = makeUpEngine.cropImage(faceRegion);
						DebugLogger.end("JNI crop Button");
						Bitmap resultBitmap = BitmapUtil.decodeBitmap(
								faceImageData, maxSize, maxSize);
						DebugLogger.begin("face check");
						if (resultBitmap != null) {
							setCapturedBitmap(resultBitmap);
							DebugLogger.end("face check");
						} else {
							faceCount = makeUpEngine.detectFaces(1);
							bitmap = decodeBitmap;
						}
					}
                } else {
                    faceCount = makeUpEngine.detectFaces(1);
                    bitmap = decodeBitmap;
                }
                // Shows the loaded image before any makeup is applied.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            displayView.setImageBitmap(bitmap);
                        }
                    }
                });
				try {
					// Waits for the list thread, so makeupItems and any preselection made from the
					// folder name are complete before choosing.
					loadThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Picks the first item when nothing was chosen. Otherwise it finds the chosen item
				// in the list, and falls back to the first downloaded item when it is missing.
				if (selectedMakeup == null && makeupItems != null && makeupItems.size() > 0) {
					selectedMakeup = makeupItems.get(0);
					selectedPosition = 0;
				} else {
					selectedPosition = findMakeupIndex(makeupItems, selectedMakeup);
					if (selectedPosition == -1) {
						selectedMakeup = findFirstNormalMakeup();
					}
				}
                // With a face, the panel loads its points and the default level of 0.8 is applied
                // on this worker thread. Without one, the dialog is posted to the UI thread.
                if (faceCount > 0) {
                    adjustController.loadFacePoints();
                    if (makeUpEngine != null && makeUpEngine.isInitialized() && selectedMakeup != null) {
                        applyMakeupLevel(DEFAULT_MAKEUP_LEVEL);
                    }
                } else {
                    runOnUiThread(new Runnable() {
						public void run() {
							showNoFaceDialog();
						}
                    });
                }
            }
        }, handler);
    }
    /**
     * Trims both sides down to multiples of 8 and recycles the source when a copy was made; for
     * example, 803x1205 becomes 800x1200. The engine is then released and reloaded with the
     * trimmed image, and faceCount is replaced by a fresh mode-1 detection.
     */
    private void setCapturedBitmap(Bitmap captureBitmap) {
        if (captureBitmap.getWidth() % 8 != 0 || captureBitmap.getHeight() % 8 != 0) {
            bitmap = Bitmap.createBitmap(captureBitmap, 0, 0,
                    (captureBitmap.getWidth() / 8) * 8, (captureBitmap.getHeight() / 8 ) * 8);
            captureBitmap.recycle();
        } else {
            bitmap = captureBitmap;
        }
        makeUpEngine.release();
        makeUpEngine.setBitmap(bitmap);
        faceCount = makeUpEngine.detectFaces(1);
    }

	/**
	 * find the first normal makeup in makeupItems.
	 */
	public MakeUpItem findFirstNormalMakeup() {
		// Returns the first item that is not a DownloadableMakeUpItem and records its position. If
		// every item is downloadable, it returns the last item checked and leaves selectedPosition
		// unchanged.
		if (makeupItems != null && makeupItems.size() > 0) {
			MakeUpItem makeup = null;
			for (int i = 0; i < makeupItems.size(); i++) {
				makeup = makeupItems.get(i);
				if (makeup != null && !(makeup instanceof DownloadableMakeUpItem)) {
					selectedPosition = i;
					return makeup;
				}
			}
			return makeup;
		}
		return null;
	}

	/**
	 * An offline tap on a downloadable item only shows a toast and leaves the selection unchanged.
	 * A downloadable item is downloaded and applied once it finishes. A local item is applied at
	 * once at the default level.
	 */
	@Override
	public void onItemClick(final MakeListItemView itemView, final MakeUpItem item, final int position) {
		// 未联网时，不执行点击
		if (item != null && ((item instanceof DownloadableMakeUpItem)) && !NetworkUtil.isNetworkAvailable(this)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
				}
			});
			return;
		}
		selectedMakeup = item;
		selectedPosition = position;
		// 如果点击的美妆项是可下载的美妆项，则开始下载, 下载成功后应用
		if (item instanceof DownloadableMakeUpItem) {
			final String itemKey = ((DownloadableMakeUpItem) item).getDownloadKey();
			// The position stored in the tag is compared in onSuccess, to check that this item is
			// still the selection.
			itemView.setTag(position);
			makeupAdapter.setDownloading(position);
			itemView.setDownIconVisible(View.GONE);
			itemView.setProgressDownloadVisible(View.VISIBLE);

			makeupDataManager.download(itemView, item, new ZipDownloader.DownloadCallback() {

				@Override
				public void onSuccess() { // 下载成功
					itemView.setProgressDownloadVisible(View.GONE);
					// The downloaded entry replaces the downloadable one in makeupItems. The
					// adapter refresh and the re-render only happen once no other downloads
					// remain.
					makeupAdapter.clearDownloading(position);
					makeupDataManager.removeTask(itemKey);
					applyMakeupItem((DownloadableMakeUpItem) item);
					if (makeupDataManager.getDownloadingTasks().size() == 0) {
						makeupAdapter.setItems(makeupItems);
						if (selectedPosition == ((Integer) itemView.getTag()).intValue()) {
							recyclerView.scrollToPosition(position);
							if (faceCount > 0) {
								AppUtil.runWithProgress(MakeupActivity.this, new Runnable() {
									@Override
									public void run() {
										applyMakeupLevel(MakeupActivity.DEFAULT_MAKEUP_LEVEL);
									}
								}, handler);
							} else {
								showNoFaceDialog();
							}

							// Resets the slider to 80% of its maximum; with a max of 100 this is
							// 80.
							seekBar.setProgress((int) (seekBar.getMax() * MakeupActivity.DEFAULT_MAKEUP_LEVEL));
						}
					}
				}

				@Override
				public void onFailed(String erroMsg) { // 下载失败，可下载标志
					ToastUtil.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
					itemView.setDownIconVisible(View.VISIBLE);
					itemView.setProgressDownloadVisible(View.GONE);
					makeupAdapter.clearDownloading(position);
					makeupDataManager.removeTask(itemKey);
				}

				@Override
				public void onProgress(int progress) { // 更新下载百分比
					itemView.setDownloadProgress(progress);
				}
			});
		} else {
			applyDefaultLevel();
		}
	}

    /**
     * Makeup strength on a 0–1 scale, used for first renders and for item changes.
     */
    private final static float DEFAULT_MAKEUP_LEVEL = 0.8f;
    /**
     * Renders on a worker when a face exists, or else shows the no-face dialog. The slider is
     * reset to the default in both cases.
     */
    private void applyDefaultLevel() {
        if (faceCount > 0) {
            AppUtil.runWithProgress(MakeupActivity.this, new Runnable() {
                @Override
                public void run() {
                    applyMakeupLevel(DEFAULT_MAKEUP_LEVEL);
                }
            }, handler);
        } else {
			showNoFaceDialog();
        }
        seekBar.setProgress((int) (seekBar.getMax() * DEFAULT_MAKEUP_LEVEL));
    }

	/**
	 * Set just before the engine call and cleared on the UI thread after display. While it is
	 * true, further applyMakeupLevel calls return at once.
	 */
	boolean applying = false; // 美妆是否正在应用过程中
	/**
	 * Percentage 0–100 reported in save stats. Its start value of 80 matches DEFAULT_MAKEUP_LEVEL.
	 */
	private int beautyLevel = 80;

	/**
	 * 应用美妆
	 */
	public synchronized void applyMakeupLevel(float beautyLevel) {
		// The parameter here shadows the field and is on the 0–1 scale. UI updates are posted
		// first: they select and scroll the item, mark the image as changed, enable the adjust
		// button and store the item path. The engine then renders on the calling thread, and the
		// result is shown together with re-enabled controls.
		if (applying || selectedMakeup == null || !selectedMakeup.isValid())
            return;

		HashMap<String, String> map = new HashMap<String, String>(); // 添加参数
		map.put("beauty_name", selectedMakeup.getName());
		StatApi.onEvent(getApplicationContext(), "beautyEdit_beautyItem_click", map);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (recyclerView != null && makeupAdapter != null) {
					if (selectedPosition > -1) {
						makeupAdapter.setSelectedPosition(selectedPosition);
						recyclerView.scrollToPosition(selectedPosition);
					}
				}
				hasChanged = true;
				compareButton.setImageResource(R.drawable.but_original_normal);
				adjustButton.setImageResource(R.drawable.makeup_adjust_btn_selector);
				adjustButton.setEnabled(true);
				appState.setMakeupItemIndexPre(selectedMakeup.getPath());
			}
		});
		if (makeUpEngine != null && makeUpEngine.isInitialized() && selectedMakeup != null) {
			applying = true;
			makeUpEngine.applyMakeup(selectedMakeup.getPath(), bitmapWidth, bitmapHeight, beautyLevel, bitmap);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null && !bitmap.isRecycled() && displayView != null) {
						displayView.setImageBitmap(bitmap);
						if (adjustController != null && adjustController.facePointView != null) {
							adjustController.facePointView.setImageBitmap(bitmap);
						}
					}
					compareButton.setEnabled(true);
					seekBar.setEnabled(true);
					applying = false;
					autoHideWatermark();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_makeup_back) {
            onBackPressed();
		} else if (id == R.id.iv_makeup_save) {
            saveImage();
		}
	}

	/**
	 * Leaves adjust mode by showing the top bar and hiding the point-adjust overlay.
	 */
	public void showMakeupTopBar() {
		findViewById(R.id.makeup_top_rl).setVisibility(View.VISIBLE);
		adjustPointView.setVisibility(View.GONE);
	}

	private void enterAdjustMode() {
		adjustController.loadFacePoints();

		findViewById(R.id.makeup_top_rl).setVisibility(View.GONE);
		adjustPointView.setVisibility(View.VISIBLE);
		// loadState and applyFocusPoints run on a later handler message, after the visibility
		// changes above have been made.
		handler.post(new Runnable() {
			@Override
			public void run() {
                adjustController.loadState(); adjustController.applyFocusPoints();
			}
		});
	}

	/**
	 * 对比按钮回显应用美妆前/后的图像
	 */
	private View.OnTouchListener compareTouchListener = new View.OnTouchListener() {
		// Holding the button (down or move) redraws the original into the shared bitmap, and
		// releasing it redraws the makeup. Returning true consumes every event.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					compareButton.setImageResource(R.drawable.but_original_pressed);
					makeUpEngine.showOriginal(bitmap);
					if (bitmap != null && !bitmap.isRecycled()) {
						displayView.setImageBitmap(bitmap);
					}
					break;
				case MotionEvent.ACTION_UP:
					compareButton.setImageResource(R.drawable.but_original_normal);
					makeUpEngine.showMakeup(bitmap);
					if (bitmap != null && !bitmap.isRecycled()) {
						displayView.setImageBitmap(bitmap);
					}
					break;
			}
			return true;
		}
	};

	/**
	 * A tap on the watermark toggles the watermark list, and a tap elsewhere on the image only
	 * hides it.
	 */
	private ScaledImageView.OnWatermarkClickListener displayClickListener = new ScaledImageView.OnWatermarkClickListener() {
		@Override
		public void onWatermarkClick(View v) {
			Log.e("rena", "click watermark");
			if (watermarkListView.getVisibility() == View.VISIBLE) {
				hideWatermarkList();
			} else {
				showWatermarkList();
			}
		}

		@Override
		public void onOutsideClick(View v) {
			if (watermarkListView.getVisibility() == View.VISIBLE) {
				hideWatermarkList();
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * In adjust mode, back dismisses the help view first (storing false for its key), then the
	 * guide, and only then discards the edits and leaves. Outside adjust mode, unsaved changes
	 * prompt a confirm dialog before finishing.
	 */
	@Override
	public void onBackPressed() {
		StatApi.onEvent(getApplicationContext(), "beautyEdit_back_click");
		if (adjustPointView.getVisibility() == View.VISIBLE) {
			if (adjustController.helpView.getVisibility() == View.VISIBLE) {
				AppSettings.instance().storeBoolean("key_makeup_help_view", false);
                adjustController.helpView.setVisibility(View.GONE);
			} else if (adjustController.guideView.getVisibility() == View.VISIBLE) {
			    adjustController.guideView.setVisibility(View.GONE);
            } else {
				adjustController.cancelEdits();
				showMakeupTopBar();
			}
		} else if (hasChanged) {
			final Dialog dialog = createBackDialog(R.string.edt_lnl_quitmsg);
			dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
			dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			if (!isFinishing()) {
				dialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Frees the working bitmap and the copy cached for the face-point screen, then releases the
	 * engine. makeUpEngine is null afterwards.
	 */
	@Override
	protected void onDestroy() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}

		if (CommonUtil.cachedBitmap != null && !CommonUtil.cachedBitmap.isRecycled()) {
			CommonUtil.cachedBitmap.recycle();
			CommonUtil.cachedBitmap = null;
		}
		makeUpEngine.release();
		makeUpEngine = null;

		hasChanged = false;
		if (adjustController != null) {
			adjustController.releaseAnimationsRefs();
		}
		super.onDestroy();
	}

	/**
	 * Request 2 is the share screen. If it returns a "toback" class name other than this class,
	 * the name is passed on and this screen finishes, so the back chain unwinds to that activity.
	 * Request 4353 is the manual face-point screen. Its face info sets faceCount to 1 and triggers
	 * a default-level render.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 2:
					if (data != null && data.hasExtra("toback")) {
						if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
							Intent i = new Intent();
							i.putExtra("toback", data.getStringExtra("toback"));
							setResult(Activity.RESULT_OK, i);
							finish();
						}
					}
					break;
				case 4353:
					FaceInfo faceInfo = data.getParcelableExtra("mk_face_info");
					if (makeUpEngine != null && faceInfo != null && makeUpEngine.isInitialized()) {
						faceCount = 1;
						makeUpEngine.setFaceInfo(faceInfo);
						adjustController.loadFacePoints();
						AppUtil.runWithProgress(MakeupActivity.this, new Runnable() {
							@Override
							public void run() {
								applyMakeupLevel(DEFAULT_MAKEUP_LEVEL);
							}
						}, handler);
					}
					break;
			}
		}
	}

	/**
	 * Also fires for setProgress calls made in code, so the percentage shows after item changes
	 * too.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateProgressText(progress);
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Sends save stats. If nothing changed since the last save and a saved file exists, that file
	 * is shared again. Otherwise a new file is written first. Both flags are cleared afterwards.
	 */
	private void saveImage() {
		String mComeFrom = "gallery";
		if (shareFromActivity == 1)
		{
			mComeFrom = "camera";
		}

		HashMap<String, String> map = new HashMap<String, String>(); // 添加参数
		map.put("beauty_name", selectedMakeup.getName());
		map.put("beauty_level", "" + beautyLevel);
		map.put("come_from", mComeFrom);
		StatApi.onEvent(getApplicationContext(), "beautyEdit_save_click", map);

		HashMap<String, String> map2 = new HashMap<String, String>(); // 添加参数
		map2.put("watermark_name", ""+watermarkIndex);
		StatApi.onEvent(getApplicationContext(), "beautyEdit_watermark_save_click", map2);

		if (!hasChanged && !watermarkChanged && savedImageUri != null && savedImagePath != null) {
			shareImage();
		} else {
			saveResultToFile();
			shareImage();
		}
		hasChanged = false;
		watermarkChanged = false;
	}

	/**
	 * Request code 2 routes the share screen's result to the "toback" handling in
	 * onActivityResult.
	 */
	private void shareImage() {
		Intent intent = new Intent(this, MakeupShareActivity.class);
		intent.putExtra("share_from_activity", shareFromActivity);
		intent.setData(savedImageUri);
		intent.putExtra("share_Image_Path", savedImagePath);
		try {
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The slider stays disabled until applyMakeupLevel's UI step re-enables it. For example,
	 * progress 65 of 100 applies 0.65 and records beautyLevel 65.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) { // 拖动进度条完毕，则重新应用美妆
		this.seekBar.setEnabled(false);
		AppUtil.runWithProgress(MakeupActivity.this, new Runnable() {
			@Override
			public void run() {
				applyMakeupLevel(seekBar.getProgress() * 1f / seekBar.getMax());
			}
		}, handler);
		beautyLevel = (int) (seekBar.getProgress() * 1f / seekBar.getMax() * 100);
	}

	/**
	 * A background thread rebuilds makeupItems. When a downloadable catalog exists, it follows
	 * catalog order: an entry whose file name matches a local item is replaced by that local item,
	 * and the others stay downloadable. Local items with no catalog match are left out. Without a
	 * catalog, all local items are used.
	 */
	private void loadMakeupList() {
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<MakeUpItem> datas = makeupDataManager.loadLocalItems(getApplication());
				makeupItems.clear();
				List<DownloadableMakeUpItem> downloadableItems = makeupDataManager.getDownloadableItems();
				if (downloadableItems != null && downloadableItems.size() > 0) {
					for (DownloadableMakeUpItem item : downloadableItems) {
						boolean canDownload = true;
						for (MakeUpItem data : datas) {
							if (isSameFileName(data.getPath(), item.getPath())) {
								canDownload = false;
								makeupItems.add(data);
								break;
							}
						}

						if (canDownload) { // 美妆未下载，则添加到美妆项列表中并显示出来
							makeupItems.add(item);
						}
					}
				} else {
					for (MakeUpItem data : datas) {
						makeupItems.add(data);
					}
				}
				if (!TextUtils.isEmpty(makeupResFolderName)) {
					MakeUpItem item;
					for (int i = 0; i < makeupItems.size(); i++) {
						item = makeupItems.get(i);
						if (item != null && item.getPath().endsWith("makeup_v2" + File.separator + makeupResFolderName)) {
							selectedPosition = i;
							selectedMakeup = item;
							break;
						}
					}
				}

				// The adapter is updated on the UI thread, and only when the list is non-empty.
				if (makeupItems.size() > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							makeupAdapter.setItems(makeupItems);
						}
					});
				}
			}
		});
		loadThread.start();
	}

	/**
	 * Compares only the text after the last '/'. For example, "a/b/pink" and "x/pink" match. It
	 * returns false if either path is null or has no '/'.
	 */
	public boolean isSameFileName(String path1, String path2) {
		if (path1 == null || path2 == null) return false;
		int index = path1.lastIndexOf("/");
		int index2 = path2.lastIndexOf("/");
		if (index > -1 && index2 > -1 && path1.substring(index + 1).equals(path2.substring(index2 + 1))) {
			return true;
		}
		return false;
	}

	/**
	 * Matches by path string equality and returns -1 when nothing matches.
	 */
	private int findMakeupIndex(List<MakeUpItem> makeups, MakeUpItem makeup) {
		MakeUpItem data = null;
		for (int i = 0, size = makeups.size(); i < size; i++) {
			data = makeups.get(i);
			if (data.getPath().equals(makeup.getPath())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 未检测到人脸提示
	 */
	private Dialog dialog;
	/**
	 * Dismisses any dialog already showing, then builds a new one. Confirm copies the current
	 * bitmap as RGB_565 into CommonUtil.cachedBitmap for the face-point screen and opens that
	 * screen with request 4353.
	 */
	private void showNoFaceDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
			dialog = null;
        }
		dialog = createBackDialog(R.string.edt_lbl_noface);
		dialog.findViewById(R.id.back_dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				CommonUtil.cachedBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
				Intent i = new Intent();
				i.putExtra("mirror", mirror);
				i.setClass(MakeupActivity.this, MKFacePointActivity.class);
				startActivityForResult(i, 4353);
			}
		});
		dialog.findViewById(R.id.back_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		if (!isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Hides the percentage label and plays a 500 ms fade-out on it.
	 */
	Runnable hideProgressRunnable = new Runnable() {
		@Override
		public void run() {
			progressText.setVisibility(View.GONE);
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(500);
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(animation);
			as.setFillEnabled(true);
			progressText.setAnimation(as);
			as.startNow();
		}
	};

	/**
	 * Each call cancels the pending hide and schedules it again, so the label disappears 1000 ms
	 * after the last change.
	 */
	public void updateProgressText(int progress) {
		progressText.setText(progress + "%");
		progressText.setVisibility(View.VISIBLE);
		mainHandler.removeCallbacks(hideProgressRunnable);
		mainHandler.postDelayed(hideProgressRunnable, 1000);
	}

	/**
	 * 用下载完成的美妆项替换列表中对应的可下载项
	 */
	private synchronized void applyMakeupItem(DownloadableMakeUpItem downloadedItem) {
        // Replaces the list entry equal to the downloaded item with a new MakeUpItem built from
        // the same path, at the same index, so positions stay stable.
        if (makeupItems != null && makeupItems.size() > 0) {
		    MakeUpItem makeup = new MakeUpItem(getApplication(), downloadedItem.getPath());
            int count = makeupItems.size();
            for (int i = 0; i < count; i++) {
                if (makeupItems.get(i).equals(downloadedItem)) {
					makeupItems.remove(i);
					makeupItems.add(i, makeup);
                    break;
                }
            }
        }
	}

	/**
	 * Chooses the decode bound by device tier: 1024 on low-end devices, 1200 on mid-range ones,
	 * and 1600 kept on high-end ones. It then mirrors the image if requested and trims both sides
	 * to multiples of 8. If the trim copy runs out of memory, the untrimmed bitmap is returned.
	 */
	private Bitmap loadScaledBitmap(Uri uri) {
    	if (!DeviceFeatures.isNotLowEnd()) {
    		maxSize = 1024;
    	} else if (!DeviceFeatures.isHighEnd()) {
    		maxSize = 1200;
    	}
    	Bitmap originalBitmap = BitmapUtil.decodeBitmap(uri, getApplicationContext(), maxSize, maxSize);
    	if (originalBitmap == null) {
    		originalBitmap = null;
			return originalBitmap;
    	} else {
    		if(mirror) {
				originalBitmap = mirrorBitmap(originalBitmap);
			}
			Bitmap bmp = null;
			if (originalBitmap.getWidth()%8 !=0||originalBitmap.getHeight()%8 !=0){
				try{
					bmp = Bitmap.createBitmap(originalBitmap, 0, 0, (originalBitmap.getWidth()/8)*8, (originalBitmap.getHeight()/8)*8);
					originalBitmap.recycle();
				}catch(OutOfMemoryError e){
				}
				if (bmp != null) {
					originalBitmap = bmp;
				}
			}
			return originalBitmap;
    	}
    }

	/**
	 * Flips the image horizontally with a scale of -1 on x and draws it into a new ARGB_8888
	 * bitmap of the same size. The input bitmap is not recycled here.
	 */
	Bitmap mirrorBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(newb);
		Matrix m = new Matrix();
		m.postScale(-1, 1);
		Bitmap bb2 = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		cv.drawBitmap(bb2, new Rect(0, 0, bb2.getWidth(), bb2.getHeight()), new Rect(0, 0, w, h), null);
		bb2.recycle();
		return newb;
	}

	/**
	 * Builds the shared two-button dialog with the given message resource. Callers attach their
	 * own confirm and cancel listeners.
	 */
	private Dialog createBackDialog(int noFaceTtpp) {
		Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_back);
		TextView dialog_tv = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
		dialog_tv.setText(noFaceTtpp);
		if (Build.VERSION.SDK_INT >= 21) {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.ripple_bg);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.ripple_bg);
		} else {
			dialog.findViewById(R.id.back_dialog_confirm).setBackgroundResource(R.drawable.dialog_text_black_selector);
			dialog.findViewById(R.id.back_dialog_cancel).setBackgroundResource(R.drawable.dialog_text_black_selector);
		}
		return dialog;
	}

	/**
	 * Names the file from the current time and writes a JPEG at quality 80 of the watermarked
	 * result. It then inserts the file into the media store and broadcasts a scan for it.
	 * savedImagePath is set before writing, and any failure is only reported with a toast.
	 */
	private void saveResultToFile() { // 将当前位图保存为文件
		long dateTaken = System.currentTimeMillis();
		String dataPath = CameraHelper.createPhotoPath(dateTaken);
		savedImagePath = dataPath;

		MediaSaver.ensureSaveDir();
		try {
			FileOutputStream fos = new FileOutputStream(savedImagePath);
			Bitmap resultBitmap = renderResultBitmap();
			if (resultBitmap != null && !resultBitmap.isRecycled()) {
				resultBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				if (resultBitmap != bitmap) {
					resultBitmap.recycle();
				}
			}
			savedImageUri = MediaSaver.insertImage(dataPath, dateTaken, 0, 0L, null, getContentResolver());
			Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(dataPath));
			intent.setData(uri);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records start-up timing for this activity before the normal resume.
	 */
	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime(MakeupActivity.class.getName());
		super.onResume();
	}

	/**
	 * Records start-up timing for this activity before the normal start.
	 */
	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime(MakeupActivity.class.getName());
		super.onStart();
	}

}
