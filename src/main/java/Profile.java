import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The player's profile: a form for name and email that leads on to the country picker, the
 * country chosen there, and the saving of the two local score tables.
 */
final class Profile extends Form implements CommandListener {

    private final AirRacing midlet;
    private final TextField nameField = new TextField("Name", "", 20, TextField.ANY);
    private final TextField emailField = new TextField("Email", "", 50, TextField.EMAILADDR);
    String playerName;
    String email;
    String country;

    Profile(AirRacing midlet) {
        super("Profile");
        this.midlet = midlet;
        this.append(this.nameField);
        this.append(this.emailField);
        this.addCommand(new Command("OK", Command.OK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        this.playerName = this.nameField.getString();
        this.email = this.emailField.getString();
        AirRacing.state = 99999;
        this.midlet.display.setCurrent(this.midlet.scoreScreen);
    }

    void saveTopScores() {
        ScoreScreen screen = this.midlet.scoreScreen;
        place(screen.topNames, screen.topScores);
        AirRacing.saveRecord("topscores", table(screen.topNames, screen.topScores));
    }

    void saveGlobalScores() {
        ScoreScreen screen = this.midlet.scoreScreen;
        place(screen.globalNames, screen.globalScores);
        AirRacing.saveRecord("globalscores", table(screen.globalNames, screen.globalScores) + "$[" + screen.lastScore + "]");
    }

    // Moves the candidate in slot 5 up past every score it ties or beats.
    private static void place(String[] names, int[] scores) {
        for (int i = 5; i > 0 && scores[i] >= scores[i - 1]; --i) {
            int score = scores[i];
            scores[i] = scores[i - 1];
            scores[i - 1] = score;
            String name = names[i];
            names[i] = names[i - 1];
            names[i - 1] = name;
        }
    }

    // The format that ScoreScreen.parseTopScores and parseGlobalScores read.
    private static String table(String[] names, int[] scores) {
        return names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2] + "(" + names[3] + ")" + scores[3]
                + "!" + names[4] + "#" + scores[4] + "%" + names[5] + "&" + scores[5];
    }
}
