import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows the summary of the score to submit. Its submit command sends the name, email, country
 * and score for the current mode to the score server on a new thread, hands the answer to the
 * score screen as HighScoreUploader does, and empties the form for the next time.
 */
final class NameForm extends Form implements CommandListener, Runnable {

    AirRacing midlet;
    int scoreValue;
    int editStart;
    int editEnd;
    String nameText;
    Command submitCommand = new Command("Submit", Command.OK, 1);

    NameForm(AirRacing midlet) {
        super("Submit Score");
        this.midlet = midlet;
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == this.submitCommand) {
            (new Thread(this)).start();
        }
    }

    public void run() {
        try {
            Profile profile = this.midlet.profile;
            String query = "http://" + this.midlet.getAppProperty("Score-Server") + "/backend/globalhighscore1.asp?game=AcesRaces" + this.midlet.race.mode
                    + "&name=" + HighScoreUploader.encode(this.nameText) + "&email=" + HighScoreUploader.encode(profile.email)
                    + "&country=" + HighScoreUploader.encode(profile.country) + "&score=" + this.scoreValue;
            HttpConnection con = (HttpConnection) Connector.open(query);
            InputStream in = con.openInputStream();
            StringBuffer answer = new StringBuffer();
            int read;
            while ((read = in.read()) != -1) {
                answer.append((char) read);
            }

            this.deleteAll();
            this.removeCommand(this.submitCommand);
            ScoreScreen.setScoreData(this.midlet.scoreScreen, answer.toString());
            ScoreScreen.parseScoreLines(this.midlet.scoreScreen);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
