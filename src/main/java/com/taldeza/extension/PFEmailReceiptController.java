/*
 * Script function that sends the receipt email. inputVector supplies the to address, from address,
 * subject and body text, and the signature image, if any, comes from the transaction data shared
 * through PFCreateEmailBody. It returns an empty string on success and "exception" when any step
 * inside the try fails.
 */
package com.taldeza.extension;

import com.taldeza.lib.abstracted.mail.Address;
import com.taldeza.lib.abstracted.mail.Folder;
import com.taldeza.lib.abstracted.mail.Message;
import com.taldeza.lib.abstracted.mail.Multipart;
import com.taldeza.lib.abstracted.mail.Session;
import com.taldeza.lib.abstracted.mail.Store;
import com.taldeza.lib.abstracted.mail.SupportedAttachmentPart;
import com.taldeza.lib.abstracted.mail.TextBodyPart;
import com.taldeza.lib.abstracted.mail.Transport;
import com.taldeza.lib.abstracted.script.ScriptableFunction;

/**
 * Emails the receipt to the recipient.
 * 
 */
public final class PFEmailReceiptController extends ScriptableFunction
{
    public Object invoke(Object obj, Object[] inputVector)
    {
        Message mailFormEntry;
        Store senderStore = Session.getDefaultInstance().getStore();
        Multipart mailMultipart = new Multipart();
        Address[] toAddresses;
        String resultString;
        // Read from the static transData, so a capture or refund must have set it before this
        // runs.
        byte[] signatureImage = PFCreateEmailBody.transData.getImage();

        TextBodyPart textBodyPart = new TextBodyPart(mailMultipart, (String)inputVector[3]);
        SupportedAttachmentPart attachmentMailPart;

        // The attachment is added before the text part, so the image is the first body part of the
        // message.
        if(signatureImage!=null) {
            // attach the signature image if there is one
        	attachmentMailPart = new SupportedAttachmentPart(mailMultipart, "image/jpeg", "sig.jpeg", signatureImage);
            mailMultipart.addBodyPart(attachmentMailPart);
        }

        mailMultipart.addBodyPart(textBodyPart);

        // Uses the first folder the store lists as SENT for the new message.
        Folder outboundFolder = senderStore.list(Folder.SENT)[0];

        mailFormEntry = new Message(outboundFolder);

        toAddresses = new Address[1];
        String receiptToAddress = (String)inputVector[0];
        String receiptFromAddress = (String)inputVector[1];
        // Preset to the failure value and cleared only after Transport.send returns, so any
        // exception caught below leaves it set.
        resultString = "exception";

        try {
            // only set the recipient when the 'to' field is present
            if(inputVector[0] != null && receiptToAddress.length() != 0) {
                toAddresses[0] = new Address(receiptToAddress, (String)inputVector[0]);
            }

            mailFormEntry.addRecipients(Message.RecipientType.TO, toAddresses);
            // The from recipient is added only for a non-empty address, which serves as both
            // address and display name.
            if(receiptFromAddress != null && receiptFromAddress.length() != 0) {
                mailFormEntry.addRecipients(Message.RecipientType.FROM, new Address[] { new Address(receiptFromAddress, receiptFromAddress) });
            }

            mailFormEntry.setSubject((String)inputVector[2]);
            mailFormEntry.setContent(mailMultipart);
            mailFormEntry.setPriority((byte) 0);
            Session.getDefaultInstance().getTransport();
            Transport.send(mailFormEntry);
            resultString = "";
        } catch(Exception e) {}

        return resultString;
    }

}
