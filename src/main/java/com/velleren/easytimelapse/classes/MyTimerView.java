/*
 * A custom View that shows a countdown as a camera-shutter animation with a time-left string.
 * StartTimer resets the progress state and calls StartNewTimer. That method runs a java.util.Timer
 * task every mTimerPeriod ms on a background thread. The task advances the static counters,
 * reports to the listener, and restarts the cycle when the duration is reached. Drawing runs on
 * the UI thread and reads the same static fields: dispatchDraw picks one of seven shutter frames
 * from the sweep angle, and getTimeLeft writes the static timeLeft string that the Timer task
 * reports. Call SetTimerValue before StartTimer, and ResetTimer to stop.
 */
package com.velleren.easytimelapse.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velleren.easytimelapse.R;
import com.velleren.easytimelapse.shared.AppShared;

import java.util.Timer;
import java.util.TimerTask;

public class MyTimerView extends View
{
	/**
	 * CurrentTime and TimerLeftString are called on the Timer's background thread, while the
	 * end-of-cycle "00:00" and TimerSessionFinished are posted to the main looper; OnTouch
	 * receives every touch event.
	 */
	public interface MyTimerEvents {
		void TimerSessionFinished();
		void CurrentTime(float pCurrentTime, float pPercentage);
		void TimerLeftString(String pTimeLeft);
		void OnTouch(MotionEvent event);
	}

	/**
	 * These fields are static, so every instance of the view shares one timer state; the volatile
	 * ones are written by the Timer thread and read while drawing.
	 */
	private static volatile float mPercentage = 0.0f;
	/**
	 * Session length in seconds, 10 until SetTimerValue replaces it.
	 */
	private static float mDuration = 10.0f;
	private static volatile float mCurrentTime = 0.0f;
	private static boolean mTimerRunning = false;
	/**
	 * These are computed at class load and recomputed by SetTimerValue, StartTimer and ResetTimer.
	 */
	private static long mTimeStart = System.currentTimeMillis();
	private static long mTimeEnd = System.currentTimeMillis() + (long) (mDuration * 1000);
	private static long mTimeRemaining = mTimeEnd - mTimeStart;
	private static long mTimeDiff = mTimeRemaining - ((long) mCurrentTime);

	/**
	 * Tick n of the Timer task reports (n+1)*mTimerPeriod ms elapsed, and dispatchDraw derives the
	 * sweep from this count.
	 */
	public static volatile int mTimerTick = 0;
	public static int mTimerPeriod = 0;
	public static int sweepAngle = 0;
	/**
	 * mTickCurrent is the time of the previous tick, and mTickDiffTotal sums the real gaps between
	 * ticks, so a cycle also ends once real elapsed time reaches the duration.
	 */
	public static long mTickStartTime = 0L;
	public static long mTickEndTime = 0L;
	public static long mTickCurrent = 0L;
	public static long mTickDiffTotal = 0L;

	/**
	 * These defaults are replaced from color resources in init.
	 */
	private int mCircleColor = 0xffffffff;		// white
	private int mArcBackColor = 0xffffffff;		// white
	private int mArcValueColor = 0xffff0000;	// red
	private int mTextColor = 0xffffffff;		// white

	private Paint	mBitmapPaint;
	private int mWidth, mHeight;

	private float   mDensity;
	private RectF   mDrawingRect;
	private RectF   mDrawingRectPad;

	/**
	 * This offscreen bitmap is created in onSizeChanged, erased each frame and then drawn over the
	 * shutter frame.
	 */
	private Bitmap 	mBitmap;
	private Canvas 	mCanvas;
	private Path 	mPath;

	/**
	 * mShutter is the idle frame, and mShutter0 to mShutter6 are the progress frames chosen by
	 * sweep angle.
	 */
	private Bitmap	mShutter;
	private Bitmap	mShutter0;
	private Bitmap	mShutter1;
	private Bitmap	mShutter2;
	private Bitmap	mShutter3;
	private Bitmap	mShutter4;
	private Bitmap	mShutter5;
	private Bitmap	mShutter6;
	private Rect	mShutterRect;

	private Paint	mCirclePaint;
	private Paint	mCirclePaint2;
	private Paint	mArcBackPaint;
	private Paint	mArcValuePaint;
	private Paint	mTextPaint;
	private Rect	mBitmapRect;
	private Rect	mTextRect;

	private Timer mTimer = null;
	/**
	 * The listener is static, so SetTimerEvent on any instance replaces it for all of them.
	 */
	private static MyTimerEvents mMyTimerEvents = null;

	public MyTimerView(Context context) { this(context, null); }
	public MyTimerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }
	public MyTimerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * init is called from the constructor and again by every StartTimer, so each start rebuilds
	 * the paints and decodes all eight bitmaps again.
	 */
	public void init()
	{
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		mBitmapPaint.setAntiAlias(true);

		mCircleColor = getResources().getColor(R.color.bw20);
		mArcBackColor = getResources().getColor(R.color.bw60);
		mArcValueColor = getResources().getColor(R.color.bwff_9e);
		mTextColor = getResources().getColor(R.color.bwff_9e);

		mDensity = getContext().getResources().getDisplayMetrics().density;

		mCirclePaint = new Paint(Paint.DITHER_FLAG);
		mArcBackPaint = new Paint(Paint.DITHER_FLAG);
		mArcValuePaint = new Paint(Paint.DITHER_FLAG);
		mCirclePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);

		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mCirclePaint.setAntiAlias(true);
		// With CLEAR, drawing with this paint erases pixels to transparent instead of painting a
		// color.
		mCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		mCirclePaint2.setColor(mArcBackColor);
		mCirclePaint2.setStrokeWidth(12);
		mCirclePaint2.setStyle(Paint.Style.STROKE);

		mArcBackPaint.setColor(mArcBackColor);
		mArcBackPaint.setStyle(Paint.Style.FILL);
		mArcBackPaint.setAntiAlias(true);
		mArcBackPaint.setXfermode(null);

		mArcValuePaint.setColor(mArcValueColor);
		mArcValuePaint.setStyle(Paint.Style.FILL);
		mArcValuePaint.setAntiAlias(true);
		mArcValuePaint.setXfermode(null);

		mTextRect = new Rect();
		mTextPaint = new Paint(Paint.DITHER_FLAG);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextPaint.setColor(mTextColor);
		mTextPaint.setTextSize(30);
		// The target is 5/8 of mWidth. From the constructor mWidth is still 0, so getTextSize
		// stops after one step at size 25; after layout, a width of 400 gives a target of 250 px.
		mTextPaint.setTextSize(getTextSize(mTextPaint, "59.59" , (mWidth / 8) * 5));

		mShutter = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_222);
		// The idle frame's size is the source rectangle for every frame drawn in dispatchDraw.
		mShutterRect = new Rect(0, 0, mShutter.getWidth(), mShutter.getHeight());
		mShutter0 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_000);
		mShutter1 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_001);
		mShutter2 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_002);
		mShutter3 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_003);
		mShutter4 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_004);
		mShutter5 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_005);
		mShutter6 = BitmapFactory.decodeResource(AppShared.gResources, R.drawable.ic_shutter_006);
	}

	public void SetTimerEvent(MyTimerEvents pTimerEvent)
	{
		mMyTimerEvents = pTimerEvent;
	}

	/**
	 * Stores the duration in seconds and clears progress without starting the timer; for example,
	 * 30 gives mTimeEnd = now + 30000 ms.
	 */
	public void SetTimerValue(long pDuration)
	{
		mDuration = pDuration;
		mCurrentTime = 0.0f;
		mPercentage = 0.0f;
		mTimerRunning = false;
		mTimeStart = System.currentTimeMillis();
		mTimeEnd =  System.currentTimeMillis() + (long) (mDuration * 1000);
		mTimeRemaining = mTimeEnd - mTimeStart;
		mTimeDiff = 0;
	}

	/**
	 * Exceptions are printed and not rethrown, so a failed start leaves whatever state was set
	 * before the failure.
	 */
	public void StartTimer()
	{
		try
		{
			init();
			mCurrentTime = 0.0f;
			mPercentage = 0.0f;
			mTimerRunning = true;
			mTimeStart = System.currentTimeMillis();
			mTimeEnd =  System.currentTimeMillis() + (long) (mDuration * 1000);
			mTimeRemaining = mTimeEnd - mTimeStart;
			mTimeDiff = 0;

			StartNewTimer();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Uses a 200 ms period for durations of 60 s or more and 100 ms otherwise, and schedules at a
	 * fixed rate with no delay, so the first tick runs at once.
	 */
	public void StartNewTimer()
	{
		try
		{
			mTimerTick = 0;

			if(mDuration >= 60)
			{
				mTimerPeriod = 200;
			}
			else if(mDuration >= 10)
			{
				mTimerPeriod = 100;
			}
			else if(mDuration >= 5 &&  mDuration < 10)
			{
				mTimerPeriod = 100;
			}
			else
			{
				mTimerPeriod = 100;
			}

			// The previous Timer is cancelled so that two tasks never advance the same static
			// counters.
			if(mTimer != null)
				mTimer.cancel();

			mTickDiffTotal = 0;
			mTickCurrent =  System.currentTimeMillis();
			mTickStartTime = System.currentTimeMillis();
			mTickEndTime = mTickStartTime + (long) (mDuration * 1000);
			mTimer = new Timer();

			mTimer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					try
					{
						long currentTime = System.currentTimeMillis();;
						long tickDiff = currentTime - mTickCurrent;

						mTickDiffTotal += tickDiff;
						// Example with 10 s and 100 ms: tick 0 reports 0.1 s and tick 99 reports
						// 10.0 s, which ends the cycle; a real-time total of 10000 ms ends it even
						// if the tick count lags.
						if(mTickDiffTotal >= (mDuration * 1000))
							mCurrentTime = mDuration;
						else
							mCurrentTime =  (float) ((mTimerTick+1) * mTimerPeriod) / 1000.0f;

						if(mCurrentTime >= mDuration)
						{
							mPercentage = 100.0f;
							mCurrentTime = mDuration;

							if(mMyTimerEvents != null)
							{
								// The finish callbacks run later on the main thread, while the
								// TimerLeftString call below runs on this Timer thread.
								Handler handler2 = new Handler( Looper.getMainLooper() );
								handler2.post(new Runnable() {
									@Override
									public void run() {
										mMyTimerEvents.TimerLeftString("00:00");
										mMyTimerEvents.TimerSessionFinished();
									}
								});
							}

                            Log.i("DBG", "mTimerTick: " + String.valueOf(mTimerTick));
							if(mMyTimerEvents != null)
								mMyTimerEvents.TimerLeftString(timeLeft);

							// Restart the session counters for the next cycle
							mTimerTick = 0;
							// The Timer is not cancelled here, so the countdown repeats until
							// ResetTimer or another StartNewTimer cancels it.
							mTickStartTime = System.currentTimeMillis();
							mTickEndTime = mTickStartTime + (long) (mDuration * 1000);
							mTickCurrent = mTickStartTime;
							mTickDiffTotal = 0;
						}
						else
						{
							// timeLeft is the string getTimeLeft last computed while drawing, so
							// the reported text can trail mCurrentTime by one frame.
							if(mMyTimerEvents != null)
							{
								mMyTimerEvents.TimerLeftString(timeLeft);
								mMyTimerEvents.CurrentTime(mCurrentTime, mPercentage);
							}
							// The tick is counted after reporting, so tick n is reported as (n+1)
							// periods.
							mTimerTick++;
							mTickCurrent =  System.currentTimeMillis();
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}, 0, mTimerPeriod);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After this, mCurrentTime is 0, so dispatchDraw shows the idle frame; no further Timer ticks
	 * arrive.
	 */
	public void ResetTimer()
	{
		try
		{
			mTimerRunning = false;
			mCurrentTime = 0.0f;
			mPercentage = 0.0f;
			mTimeStart = System.currentTimeMillis();
			mTimeEnd =  System.currentTimeMillis() + (long) (mDuration * 1000);
			mTimeRemaining = mTimeEnd - mTimeStart;
			mTimeDiff = 0;

			if(mTimer != null)
			{
				mTimer.cancel();
				mTimer = null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that loads this class.
	 */
	private static Handler mTimerHandler = new Handler();
	/**
	 * Advances mCurrentTime by 0.1 s every 100 ms for durations up to 30 s, or 0.2 s every 200 ms
	 * otherwise, and re-posts itself through RunTimer while mTimerRunning is true.
	 */
	private static Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {

			long currentTime = System.currentTimeMillis();;

			mTimeRemaining = mTimeEnd - currentTime;

			long lTick = 200;
			if(mDuration <= 30)
			{
				lTick = 100;
				mCurrentTime += 0.1f;
			}
			else
			{
				lTick = 200;
				mCurrentTime += 0.2f;
			}


			// A positive mTimeDiff means real time is ahead of the counter, and it is added back;
			// for example, with mCurrentTime 1.0 s and 1150 ms elapsed since start, mCurrentTime
			// becomes 1.15.
			mTimeDiff = currentTime - (mTimeStart + (long) (mCurrentTime * 1000.0f));
			// Catch up when the handler fell behind real time
			if(((float) mTimeDiff / 1000.0f) > 0.0f)
				mCurrentTime += ((float) mTimeDiff / 1000.0f);

			// Example: 5 s of 20 gives 0.5 + 25 = 25.5, capped at 100.
			mPercentage = 0.5f + (100.0f * mCurrentTime / mDuration);
			if(mPercentage > 100.0f)
				mPercentage = 100.0f;

			RunTimer(lTick);
			if(mMyTimerEvents != null)
			{
				mMyTimerEvents.CurrentTime(mCurrentTime, mPercentage);
				mMyTimerEvents.TimerLeftString(timeLeft);
			}
		}
	};

	/**
	 * removeCallbacks keeps at most one pending post, and clearing mTimerRunning ends the chain
	 * after the current run.
	 */
	private static void RunTimer(long pTicks)
	{
		try
		{
			mTimerHandler.removeCallbacks(mTimerRunnable);
			if (mTimerRunning)
			{
				mTimerHandler.postDelayed(mTimerRunnable, pTicks);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The spec sizes are used as given, whatever the measure mode, and are kept in mWidth and
	 * mHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		if( mWidth != 0 && mHeight != 0)
			setMeasuredDimension(w,h);
		else
			setMeasuredDimension(w,h);

		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;

		// mDrawingRect covers the whole view, and mDrawingRectPad insets it by 8 px at the top
		// left and 4 px at the bottom right.
		mDrawingRect = new RectF();
		mDrawingRect.left = 0.0f;
		mDrawingRect.right = w;
		mDrawingRect.top = 0.0f;
		mDrawingRect.bottom = h;

		mDrawingRectPad = new RectF();
		mDrawingRectPad.left = 8.0f;
		mDrawingRectPad.right = w - 4;
		mDrawingRectPad.top = 8.0f;
		mDrawingRectPad.bottom = h - 4;

		try
		{
			// If the allocation throws, the exception is ignored and the previous bitmap, or null,
			// stays in place.
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			mBitmapRect = new Rect(0, 0, w, h);
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
			// The layout editor gets no custom drawing.
			if (this.getRootView().isInEditMode())
				return;

		try
		{
			super.onDraw(canvas);
			// Invalidating from onDraw requests another frame, so the view keeps redrawing while
			// it is shown, and that refreshes the text and the frame.
			invalidate();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally {};
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
			if (this.getRootView().isInEditMode())
			{
				super.dispatchDraw(canvas);
				return;
			}

		try
		{
			canvas.save();
			mCanvas.drawColor(0x00000000);

			// The idle frame is shown when the timer has not started (mCurrentTime 0), has reached
			// the duration, or is at 100%.
			boolean spinCompleted = (mPercentage >= 100);
			spinCompleted = (mCurrentTime == 0) ? true : spinCompleted;
			spinCompleted = (mCurrentTime >= mDuration) ? true : spinCompleted;

			if(spinCompleted)
			{
				// A full 360-degree arc drawn with CLEAR erases the whole offscreen bitmap.
				mArcBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);

				// A zero duration shows the first progress frame instead of the idle frame.
				if(mDuration == 0.0f)
					canvas.drawBitmap(mShutter0, mShutterRect, mBitmapRect, mBitmapPaint);
				else
					canvas.drawBitmap(mShutter, mShutterRect, mBitmapRect, mBitmapPaint);

				String lTimeLeft = getTimeLeft();
				// Publishing to the static timeLeft lets the Timer thread report the latest
				// string.
				timeLeft = lTimeLeft;
				mTextPaint.getTextBounds(lTimeLeft, 0, lTimeLeft.length(), mTextRect);
				int x = (mWidth - mTextRect.width()) / 2;
				int y = (mHeight - mTextRect.height()) / 2;
			}
			else
			{
				mArcBackPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				mCanvas.drawArc(mDrawingRect, -90, 360, true, mArcBackPaint);

				// Recomputed from ticks: with 10 s, 100 ms and tick 25, 100*2500/10000 gives 25%,
				// a 90 degree sweep and frame mShutter2.
				mPercentage = 100 *  (mTimerTick * mTimerPeriod) / (mDuration * 1000);
				sweepAngle = (int)(mPercentage * 360.0f / 100.f);

				// Pick the shutter frame matching the elapsed sweep
				if(sweepAngle >= 0 && sweepAngle <= 10)
					canvas.drawBitmap(mShutter0, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 10 && sweepAngle <= 60)
					canvas.drawBitmap(mShutter1, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 60 && sweepAngle <= 120)
					canvas.drawBitmap(mShutter2, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 120 && sweepAngle <= 180)
					canvas.drawBitmap(mShutter3, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 180 && sweepAngle <= 240)
					canvas.drawBitmap(mShutter4, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 240 && sweepAngle <= 300)
					canvas.drawBitmap(mShutter5, mShutterRect, mBitmapRect, mBitmapPaint);
				else if(sweepAngle > 300 && sweepAngle < 360)
					canvas.drawBitmap(mShutter6, mShutterRect, mBitmapRect, mBitmapPaint);

				String lTimeLeft = getTimeLeft();
				timeLeft = lTimeLeft;
				mTextPaint.getTextBounds(lTimeLeft, 0, lTimeLeft.length(), mTextRect);
				int x = (mWidth - mTextRect.width()) / 2;
				int y = (mHeight - mTextRect.height()) / 2;
			}

			// The offscreen layer goes over the frame, then any children are drawn.
			canvas.drawBitmap(mBitmap, mBitmapRect, mBitmapRect, mBitmapPaint);
			super.dispatchDraw(canvas);
			canvas.restore();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{

		}
	}

	/**
	 * Written on the UI thread during drawing and read by the Timer thread; volatile makes the
	 * latest value visible to that thread.
	 */
	public static volatile String timeLeft = "00:00";
	/**
	 * Rounds the remaining time up to the next whole second: 90 - 12.3 = 77.7 gives 1 minute and
	 * 17 seconds plus 1, shown as "01:18"; 59.5 gives 60 seconds, which rolls over to "01:00".
	 * Hours are dropped by the modulo 60.
	 */
	private String getTimeLeft()
	{
		String counter = "0";
		try
		{
			if (mCurrentTime == 0) {
				counter = "00:00";
			}
			else
			{
				float lValue = mDuration - mCurrentTime;
				int seconds = (int) (lValue % 60);
				int minutes = (int) (lValue / 60);

				if (minutes >= 60) {
					minutes %= 60;
				}
				seconds += 1;
				if (seconds == 60) {
					seconds = 0;
					minutes++;
				}

				counter = String.format("%02d:%02d", minutes, seconds);
			}
			// Because drawing calls this, the invalidate keeps the redraw loop going.
			invalidate();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return counter;
	}

	/**
	 * Returns the first size above 24 at which the string's measured width reaches the target;
	 * because of the do-while, the result is at least 25.
	 */
	private int getTextSize(Paint textPaint, String displayString , float width)
	{
		int textSize = 24;
		try {
			if (textPaint == null)
				textPaint = new Paint();

			do {
				textPaint.setTextSize(++textSize);
			} while (textPaint.measureText(displayString) < width);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return textSize ;
	}

	/**
	 * Returning true consumes every event, so this view keeps receiving the rest of each gesture,
	 * and each event is passed to the listener.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					break;
				default:
					break;
			}

			if(mMyTimerEvents != null)
				mMyTimerEvents.OnTouch(event);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return true;
	}
}
