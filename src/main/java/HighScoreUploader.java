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
    		
            if (owner.midlet.playerInfo.fields[0] != null && owner.midlet.playerInfo.fields[0] != "") {
            	owner.playerName = owner.midlet.playerInfo.fields[0];
            } else {
            	owner.playerName = "";
            }
        
            if (owner.midlet.playerInfo.fields[1] != null && owner.midlet.playerInfo.fields[1] != "") {
            	owner.playerEmail = owner.midlet.playerInfo.fields[1];
            } else {
            	owner.playerEmail = "";
            }

           	owner.result = "";
            
            //get query
            String query = "http://highscores.example/backend/globalhighscore1.asp?game=AcesRaces" + (owner.level+1) + "&name=" + encode(owner.playerName) + "&email=" + encode(owner.playerEmail);
    
    		HttpConnection con = (HttpConnection) Connector.open(query);
            InputStream in = con.openInputStream();
    		
            con.getLength();
            con.getResponseCode();
    		
            int read;
    		while ((read = in.read()) != -1) {
    			owner.result += (char) read;
    		}

            //finish the upload (already in the thread) 
    		owner.finishUpload();

    	} catch (Exception e) {
    		
    		return;
    		
    	}

        
    }

    /** Percent-encode a query parameter value */
    private static String encode(String value) throws UnsupportedEncodingException {
        final String hex = "0123456789ABCDEF";
        StringBuffer out = new StringBuffer();
        byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~') {
                out.append((char) b);
            } else {
                out.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0xF));
            }
        }
        return out.toString();
    }

}
