/**
 * The trial count: starts played without payment. paid and used are kept in a record store,
 * read back when the game starts.
 */
final class Attempts {

    int paid;
    int used;

    Attempts() {
        String data = AirRacing.loadRecord("attempts");
        if (data != null) {
            this.paid = Integer.parseInt(data.substring(0, data.indexOf(':')));
            this.used = Integer.parseInt(data.substring(data.indexOf(':') + 1));
        }
    }

    void refresh() {
        AirRacing.saveRecord("attempts", this.paid + ":" + this.used);
    }
}
