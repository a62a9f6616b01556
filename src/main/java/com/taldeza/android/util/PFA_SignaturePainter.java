/*
 * Captures a handwritten signature: touch events build line paths, and each redraw paints all
 * paths into an offscreen bitmap that is then drawn onto the view. Init fills the amount, tax, tip
 * and total fields of the signing screen from the last transaction, and wires up the submit and
 * clear buttons and a shake detector. Clearing, by button or by shake, only raises a flag and
 * deletes the saved file; the next onDraw wipes the bitmap. SaveSignature writes the bitmap as a
 * PNG to the app's signature path, and only when the user has drawn since the last clear.
 */
package com.taldeza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.R;
import com.taldeza.android.ui.PFA_NextScreenButton;
import com.taldeza.android.ui.PFA_SignatureScreenNextButton;
import com.taldeza.android.uibase.PFA_TextView_Base;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.util.DebugLog;
import com.taldeza.lib.manager.RequestManager;
import com.taldeza.lib.manager.provider.PFTransactionType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * The class for drawing line path when touching
 */
public class PFA_SignaturePainter extends View implements View.OnTouchListener
{
	//***********************************************************************************
	private static final String m_Tag = "DrawView";
	/**
	 * True once a stroke starts and reset by DoClear; it gates SaveSignature and is what
	 * UserSigned reports.
	 */
	private boolean m_UserPawedDisplay = false;

	//***********************************************************************************
	protected TaldeZaAndroidActivity m_App = TaldeZaAndroidActivity.GetInstance();

	//***********************************************************************************
	private Bitmap m_Bitmap;
	private Canvas m_Canvas;
	private Path path = null;
	private ArrayList<Path> m_Paths = new ArrayList<Path>();
	private PointList m_Points = new PointList();
	private Paint m_Paint = new Paint();
	/**
	 * Subtracted from touch y in onTouch and added back when the bitmap is drawn, so strokes line
	 * up with the finger; nothing here changes it from 0.
	 */
	private float m_SignatureBoxY = 0;

	//***********************************************************************************
	private boolean m_DoClear;

	//***********************************************************************************
	private PFA_SignatureScreenNextButton m_NextScreenButton;
	private ClearButton m_ClearButton;

	//***********************************************************************************	
	private static ByteArrayBody m_SignatureData;

	//***********************************************************************************
	public PFA_SignaturePainter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if( !isInEditMode() )
		{
			m_App.SetCurrentView(null);
		}
	}
	
	//***********************************************************************************
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The bitmap is made only on the first size change; a later resize keeps the first bitmap
		// and its drawing.
		if( m_Bitmap == null )
		{
			CreateDrawSurface(w, h);
		}
	}

	//***********************************************************************************
	private void CreateDrawSurface(int w, int h)
	{
		m_Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		m_Canvas = new Canvas(m_Bitmap);
		setOnTouchListener(this);

		// The clear colour has alpha 0, so the surface starts fully transparent and the layout
		// behind it shows through.
		m_Canvas.drawColor(c_ClearColor);
		m_Paint = new Paint();
		m_Paint.setDither(true);
		m_Paint.setStyle(Paint.Style.STROKE);
		m_Paint.setStrokeJoin(Paint.Join.ROUND);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		// Black strokes 5 pixels wide; the round join and cap keep single taps and sharp turns
		// smooth.
		m_Paint.setStrokeWidth(5);
		m_Paint.setColor(Color.BLACK);
		m_Paint.setAntiAlias(true);
	}
	
	//***********************************************************************************
	public void Init()
	{
		m_NextScreenButton = new PFA_SignatureScreenNextButton(R.id.SignatureScreenSubmitButton, this);
		m_ClearButton = new ClearButton(this, R.id.SignatureScreenClearButton);

		RequestManager requestManager = RequestManager.GetInstance();
		final PFTransactionData transData = requestManager.getLastTransactionData();
		requestManager.getLastCardData();
		
		PFA_TextView_Base amountText = (PFA_TextView_Base)m_App.FindView(R.id.AmountText);
		TextView taxText = (TextView)m_App.FindView(R.id.TaxText);
		TextView tipText = (TextView)m_App.FindView(R.id.TipText);
		TextView totalText = (TextView)m_App.FindView(R.id.TotalText);
		
		// Each value is shown with two decimals, so 12.5 becomes "$12.50".
		amountText.setText("$" + String.format("%.2f", transData.getAmount()));
		taxText.setText("$" + String.format("%.2f", transData.getTax()));
		totalText.setText("$" + String.format("%.2f", transData.getTotal()));
		tipText.setText("$" + String.format("%.2f", transData.getTip()));
		
		
		TextView headerText = (TextView)m_App.FindView(R.id.headerName);
		if( null != headerText )
		{
			headerText.setText(R.string.SignName);
			
		}
		
		//Here we check if there are no Tips or Taxes and hide the relevant elements if so
		boolean noTaxes = false;
		boolean noTips = false;
		boolean noAmount = false;
		
		//If the transaction type has no tips or taxes then hide the tips and taxes
		if( transData.getTransactionType().getValue() == PFTransactionType.e_Refund )
		{
			noTips = true;
			noTaxes = true;			
		}
		
		//With neither tips nor taxes the amount is hidden as well
		if( noTaxes && noTips )
		{
			noAmount = true;
		}
		
		if( noTips )
		{
			// INVISIBLE keeps each view's space, so the remaining fields do not shift.
			tipText.setVisibility(INVISIBLE);
			
			TextView tipLabel = (TextView)m_App.findViewById(R.id.TipLabel);
			tipLabel.setVisibility(INVISIBLE);
		}
		if( noTaxes )
		{
			taxText.setVisibility(INVISIBLE);
			
			TextView taxLabel = (TextView)m_App.findViewById(R.id.TaxLabel);
			taxLabel.setVisibility(INVISIBLE);
		}
		if( noAmount )
		{
			amountText.setVisibility(INVISIBLE);
			TextView amountLabel = (TextView)m_App.findViewById(R.id.AmountLabel);
			amountLabel.setVisibility(INVISIBLE); 
		}
		
		
		

		m_App.HideKeyboard();
		
		m_ShakeDetector = new ShakeDetector(this);

	}

	//***********************************************************************************
	public class ClearButton extends PFA_NextScreenButton
	{
		PFA_SignaturePainter m_Painter;

		//***********************************************************************************	
		public ClearButton(PFA_SignaturePainter painter, int id)
		{
			super(Integer.valueOf(id));
			m_Painter = painter;
		}

		//***********************************************************************************		
		@Override
		public void onClick(View v)
		{
			DebugLog.Log(m_Tag, "CLEARED!");
			m_Painter.DoClear();
		}
	}

	private ShakeDetector m_ShakeDetector;

	//***********************************************************************************
	public class ShakeDetector extends PFA_SensorEventListener
	{
		PFA_SignaturePainter m_Painter;
		//***********************************************************************************
		public ShakeDetector(PFA_SignaturePainter painter)
		{
			m_Painter = painter;

		}
		
		//***********************************************************************************
		@Override
		public void onSensorChanged(SensorEvent se) 
		{
			final float x = se.values[0];
			final float y = se.values[1];
			final float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// The magnitude of the acceleration vector, which at rest is about gravity, 9.8.
			mAccelCurrent = (float)Math.sqrt(x*x + y*y + z*z);
			final float delta = mAccelCurrent - mAccelLast;
			// The running value decays by 0.9 per event and adds the latest change, so one jolt or
			// a run of small ones can cross the limit: starting from 0, a jump from 9.8 to 12.3
			// gives 2.5, which is over 2 and clears the pad.
			mAccel = mAccel * 0.9f + delta;
			if (mAccel > 2) 
			{
				m_Painter.DoClear();
			}
		}

	}//End inner class ShakeDetector

	/**
	 * Alpha 0 makes it transparent; the RGB part shows only if alpha is raised.
	 */
	public static final int c_ClearColor = Color.argb(0, 212, 216, 217);

	//***********************************************************************************
	public boolean onTouch(View arg0, MotionEvent event)
	{

		float eventX = event.getX();
		float eventY = event.getY();

		// Moves touches into bitmap coordinates, matching the offset used when the bitmap is
		// drawn.
		eventY -= m_SignatureBoxY;

		if( event.getAction() == MotionEvent.ACTION_DOWN )
		{
			m_UserPawedDisplay = true;
			// Each touch-down starts a new path kept in m_Paths; the lineTo to the same point
			// gives a single tap a visible dot under the round cap.
			path = new Path();
			path.moveTo(eventX, eventY);
			path.lineTo(eventX, eventY);
			m_Paths.add(path);
			invalidate();
		}
		else if( event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP )
		{
			// Move and up events extend the path begun by the last down.
			path.lineTo(eventX, eventY);
			invalidate();
		}

		// Returning true claims the whole gesture, so move and up events keep arriving.
		return (true);
	}

	//***********************************************************************************
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		//Doesnt work if in the designer
		if( !isInEditMode() )
		{
			if( m_DoClear == true )
			{
				// Paths are reset rather than removed, so they draw nothing afterwards while
				// m_Paths still grows by one per stroke.
				m_Canvas.drawColor(c_ClearColor);

				for( Iterator<Path> iterator = m_Paths.iterator(); iterator.hasNext(); )
				{
					Path p = iterator.next();
					p.reset();
				}

				// Set the bitmap data to the clear color
				m_Bitmap.eraseColor(c_ClearColor);

				m_DoClear = false;
				// Returning here skips drawing the bitmap, so this frame shows the view without
				// the signature.
				return;
			}

			for( Iterator<Path> iterator = m_Paths.iterator(); iterator.hasNext(); )
			{
				Path p = iterator.next();
				// All paths are redrawn into the bitmap every frame, so the bitmap always holds
				// the whole signature for SaveSignature.
				m_Canvas.drawPath(p, m_Paint);
			}

			// Draw the signature bitmap onto the view
			canvas.drawBitmap(m_Bitmap, 0, m_SignatureBoxY, m_Paint);
		}
	}

	//***********************************************************************************
	public float GetSignatureBoxY()
	{
		return (m_SignatureBoxY);
	}

	//***********************************************************************************
	public void DoClear()
	{
		m_DoClear = true;
		m_UserPawedDisplay = false;
		invalidate();

		File f = new File(m_App.GetFullSigFilePath());
		// Deleting the saved file keeps a cleared pad from leaving a stale signature on disk; the
		// bitmap itself is wiped only at the next onDraw.
		f.delete();
	}

	//***********************************************************************************
	public Bitmap GetBitmap()
	{
		return (m_Bitmap);
	}

	//***********************************************************************************
	public void SaveSignature()
	{
		// Nothing is written if the user has not drawn since the last clear, so an untouched pad
		// never produces a file.
		if( m_UserPawedDisplay == false )
		{
			return;
		}

		FileOutputStream fos = null;
		try
		{
			String sigPath = m_App.GetFullSigFilePath();
			fos = new FileOutputStream(sigPath);
		}
		catch( FileNotFoundException e1 )
		{
			e1.printStackTrace();
		}
		// fos stays null when the file cannot be opened, and the save is then skipped.
		if( fos != null )
		{
			// Writes whatever the last onDraw put into the bitmap, including its transparent
			// background.
			m_Bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			try
			{
				fos.flush();
			}
			catch( IOException e )
			{
				e.printStackTrace();

			}
			try
			{
				fos.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
		}
	}

	//***********************************************************************************
	public void ClearAllData()
	{
		DoClear();
	}

	//***********************************************************************************
	public boolean UserSigned()
	{
		return (m_UserPawedDisplay);
	}
}
