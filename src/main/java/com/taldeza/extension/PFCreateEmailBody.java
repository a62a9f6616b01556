/*
 * Builds a jQuery script string that fills the email form. The script copies the bcc field, sets
 * the subject and puts a preformatted receipt into the email body. The receipt draws on the static
 * resp and transData, which must be set before invoke, and on the amounts passed in args. Each
 * inserted value is escaped so it can sit inside HTML within a single-quoted script string.
 */
package com.taldeza.extension;

import com.taldeza.lib.PFResponse;
import com.taldeza.lib.PFTransactionData;
import com.taldeza.lib.abstracted.script.ScriptableFunction;
import com.taldeza.lib.abstracted.util.TypeFactory;
import com.taldeza.lib.manager.provider.PFTransactionType;

/**
 * Used to create the body and HTML code used for the email dialog.
 * 
 */
public final class PFCreateEmailBody extends ScriptableFunction {

    /**
     * Transaction response that supplies the transaction ID and result message. It is static and
     * shared, so it must be set before invoke runs.
     */
    public static PFResponse resp;
    /**
     * Transaction data that supplies the date, type and masked card number. The capture and refund
     * controllers assign it, and the receipt controller reads its signature image.
     */
    public static PFTransactionData transData;

    public Object invoke(Object obj, Object[] args)
    {
    	String dateStr = TypeFactory.GetInstance().GetSimpleDateFormat("yyyy-MM-dd HH:mm").formatLocal(transData.getDateTime());
    	
        String htmlString = new String();
    	String bccString = new String();
 
        // The written \\n becomes a backslash followed by n in the Java string, which the script's
        // single-quoted literal turns into a real newline inside the pre block.
        htmlString += "<pre>" + htmlValue(args[0]) + ": Transaction #"+ htmlValue(resp.getTransactionID()) + "\\n";

        // The type name comes from an array indexed by the transaction type's numeric value.
        htmlString +=
        "Transaction #: " + htmlValue(resp.getTransactionID()) + "\\n" +
        "Transaction Type: " + htmlValue(PFTransactionType.transactionTypeToString[transData.getTransactionType().getValue()]) + "\\n" +
        htmlValue(dateStr) + "\\n" +
        "Card #" + htmlValue(transData.getMaskedCardNumber()) + "\\n" +
        "Result: " + htmlValue(resp.getRawMessage()) + "\\n" +
        "Amount: $" + htmlValue(args[2]) + "\\n" +
        "Tip: $" + htmlValue(args[3]) +  " \\n" +
        "Tax: $" + htmlValue(args[4]) + "\\n" +
        "Total: $" + htmlValue(args[5]) + "</pre>";
        
        bccString += "$('#email-form input:text[name=bcc]').val($('#bccEmail').val());";
        
        bccString += "$('#email-form input:text[name=subject]').val('" + escapeJs(String.valueOf(args[0])) + ": Transaction #"+ escapeJs(String.valueOf(resp.getTransactionID())) + "');";
        
        // htmlString is already escaped value by value, so it is inserted as is; its own tags such
        // as pre must stay unescaped to render.
        bccString += "$('#email-body').html('" + htmlString + "');";

    	return bccString;
    }

    /**
     * Escapes for HTML first and then for the script literal. For example, a'b becomes a&#39;b and
     * is then left unchanged, since no quote remains for the second pass.
     */
    private static String htmlValue(Object value)
    {
        return escapeJs(escapeHtml(String.valueOf(value)));
    }

    private static String escapeHtml(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Makes a string safe inside a quoted script literal. Quotes, backslashes and line breaks get
     * backslash escapes, and angle brackets become \x3C and \x3E. Other control characters, and
     * U+2028 and U+2029 (which end a line in script source), become backslash u plus four hex
     * digits; char 0x1 gives hex 1, padded to 0001.
     */
    static String escapeJs(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\x3C"); break;
                case '>': sb.append("\\x3E"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
	
}
