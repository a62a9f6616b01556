/*
 * Handles the signature screen's next button. If the painter reports a signature, it is saved and
 * the app is marked as having one. Otherwise the mark is cleared and the file at the app's
 * signature path is deleted. The receipt screen follows either way.
 */
package com.taldeza.android.ui;

import android.view.View;

import com.taldeza.TaldeZaAndroidActivity;
import com.taldeza.android.util.PFA_SignaturePainter;

import java.io.File;

public class PFA_SignatureScreenNextButton extends PFA_NextScreenButton
{
	private PFA_SignaturePainter m_SignaturePainter;
	private boolean m_StartedProcessing = false;
	
	public PFA_SignatureScreenNextButton(int button_id, PFA_SignaturePainter painter)
	{
		super(button_id);
		m_SignaturePainter = painter;
	}

	@Override public void onClick(View v)
	{
		final TaldeZaAndroidActivity app = TaldeZaAndroidActivity.GetInstance(); // Access to resources
		
		if (m_SignaturePainter.UserSigned())
		{
			app.SetHaveSignature(true);
			m_SignaturePainter.SaveSignature();
		}
		else
		{
			app.SetHaveSignature(false);
			File file = new File(app.GetFullSigFilePath());
			file.delete();
		}
				
		app.ShowReceiptScreen();
		m_StartedProcessing = true;
	}
}
