/*
 * Runs on its own thread to fetch a score listing from the host named by the Score-Server
 * application property, sending the owner's selection plus one and the profile's name and email as
 * percent-encoded parameters. It copies name and email into the owning ScoreScreen, clears its
 * score text, appends each response byte to that text, then asks ScoreScreen to parse the lines.
 * Any exception ends the run silently, keeping whatever text was read so far.
 */
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** Thread for uploading high scores and retrieving result */

final class HighScoreUploader implements Runnable {

	private final ScoreScreen owner;

    public HighScoreUploader(ScoreScreen parent) {
    	owner = parent;
    }


    public final void run() {
    	
    	try {
    		
            if (owner.midlet.profile.playerName != null && owner.midlet.profile.playerName != "") {
            	owner.playerName = owner.midlet.profile.playerName;
            } else {
            	owner.playerName = "";
            }
        
            if (owner.midlet.profile.email != null && owner.midlet.profile.email != "") {
            	owner.playerEmail = owner.midlet.profile.email;
            } else {
            	owner.playerEmail = "";
            }

           	// Cleared first so the response is appended to empty text rather than to an earlier
           	// result.
           	ScoreScreen.setScoreData(owner, "");
            
            //get query
            String query = "http://" + owner.midlet.getAppProperty("Score-Server") + "/backend/globalhighscore1.asp?game=AcesRaces" + (owner.selection+1) + "&name=" + encode(owner.playerName) + "&email=" + encode(owner.playerEmail);
    
    		HttpConnection con = (HttpConnection) Connector.open(query);
            InputStream in = con.openInputStream();
    		
            con.getLength();
            con.getResponseCode();
    		
            int read;
    		// Each byte becomes one char, so a multi-byte UTF-8 character turns into several
    		// chars.
    		while ((read = in.read()) != -1) {
    			ScoreScreen.setScoreData(owner, ScoreScreen.getScoreData(owner) + (char) read);
    		}

            //finish the upload (already in the thread) 
    		ScoreScreen.parseScoreLines(owner);

    	} catch (Exception e) {
    		
    		return;
    		
    	}

        
    }

    /** Percent-encode a query parameter value */
    static String encode(String value) throws UnsupportedEncodingException {
        final String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            // Letters, digits and - _ . ~ pass through unchanged; every other UTF-8 byte becomes
            // %XX with uppercase hex, so a space (0x20) gives %20 and é (0xC3 0xA9) gives %C3%A9.
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~') {
                out.append((char) b);
            } else {
                out.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0xF));
            }
        }
        return out.toString();
    }

}
