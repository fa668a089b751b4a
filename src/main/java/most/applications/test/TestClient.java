/*
 * Runs three spoken typing drills inside a menu-driven frame: single letters, words and sentences.
 * createMenu builds three unit items, each with one text entry field beneath it, and registers the
 * frame as listener on all of them. itemSelected then dispatches on node labels. Selecting a unit
 * resets the shared counter, reseeds that drill's generator, reads the instructions and a first
 * random item through the speech engine, logs the prompt and focuses the entry field. Each
 * submission from the field logs the typed text and then either reads the next item or ends the
 * drill and jumps back up the menu. The test logger is switched on in open and off in
 * windowClosing, so prompts and answers are recorded only while the frame is open.
 */
package most.applications.test;

import java.util.Calendar;
import java.util.Random;

import most.system.Context;
import most.ui.BFrame;
import most.ui.BTextField;
import most.ui.MenuItem;
import most.ui.MenuListener;
import most.ui.MenuNode;

import org.apache.log4j.Level;

/**
 * Acts both as the frame that hosts the drill menu and as the MenuListener for every node it
 * creates, so all drill progress is driven from itemSelected callbacks.
 */
public class TestClient extends BFrame implements MenuListener
{

    /**
     * Pool for the letter drill; each entry is spoken whole, and its array index is what the
     * prompt log line records, so reordering or removing entries changes what earlier logged
     * indices refer to.
     */
    String[] letters = { "a mint Andr\u00e1s", "\u00e1 mint \u00c1gnes", "b\u00e9 mint B\u00e9la",
        "c\u00e9 mint Cec\u00edlia", "cs\u00e9 mint Csaba", "d\u00e9 mint D\u00e9nes", "e mint Elem\u00e9r",
        "\u00e9 mint \u00c9va", "ef mint Ferenc", "g\u00e9 mint G\u00e9za", "gy\u00e9 mint Gyuri",
        "h\u00e1 mint Hug\u00f3", "i mint Ilona", "\u00ed mint \u00edr\u00f3", "j\u00e9 mint J\u00f3zsef",
        "k\u00e1 mint Katalin", "el mint L\u00e1szl\u00f3", "elipszilon mint lyuk", "em mint M\u00e1ria",
        "en mint Norbert", "eny mint ny\u00e1ron", "o mint Ott\u00f3", "\u00f3 mint \u00f3divat\u00fa",
        "\u00f6 mint \u00f6lt\u00f6zik", "\u0151 mint \u0151rz\u0151", "p\u00e9 mint P\u00e9ter",
        "k\u00fa bet\u0171", "er mint R\u00f3bert", "es mint S\u00e1ra", "esz mint Szilveszter",
        "t\u00e9 mint Tibor", "ty\u00e9 mint Tyukodi", "u mint Ubul", "\u00fa mint \u00fagy",
        "\u00fc mint \u00fcld\u00f6z", "\u0171 mint \u0171z", "v\u00e9 mint Viktor", "dupla v\u00e9", "iksz",
        "ipszilon", "z\u00e9 mint Zolt\u00e1n", "zs\u00e9 mint Zsuzsa", "egyes sz\u00e1m", "kettes sz\u00e1m",
        "h\u00e1rmas sz\u00e1m", "n\u00e9gyes sz\u00e1m", "\u00f6t\u00f6s sz\u00e1m", "hatos sz\u00e1m",
        "hetes sz\u00e1m", "nyolcas sz\u00e1m", "kilences sz\u00e1m", "nulla", "pont", "vessz\u0151",
        "kett\u0151spont", "pontosvessz\u0151", "k\u00e9rd\u0151jel", "felki\u00e1lt\u00f3jel", "pluszjel",
        "minuszjel", "perjel", "szorz\u00e1sjel", "bal z\u00e1r\u00f3jel", "jobb z\u00e1r\u00f3jel",
        "macskak\u00f6r\u00f6m", "aposztr\u00f3f" };

    /**
     * Pool for the word drill; entries are spoken and logged exactly as written, trailing spaces
     * included, and an entry that appears twice is twice as likely to be drawn.
     */
    String[] words = { "\u00e9s", "a", "az", "hogy", "csak", "m\u00e9g", "meg", "mert", "h\u00e1t", "itt", "ott", "igen",
        "nem", "kell", "szabad", "tilos", "m\u00f6g\u00f6tt", "alatt", "f\u00f6l\u00f6tt", "mellett",
        "k\u00f6z\u00f6tt", "rajta", "n\u00e1la", "neki", "van", "volt", "lesz", "reggel ", "d\u00e9lben", "este",
        "\u00e9jszaka", "ellent\u00e9tek", "j\u00f3", "rossz", "sok", "kev\u00e9s", "kicsi", "nagy", "hideg",
        "meleg", "magas", "alacsony", "v\u00e9kony", "vastag", "kor\u00e1n", "k\u00e9s\u0151n", "vil\u00e1gos",
        "s\u00f6t\u00e9t", "k\u00f6v\u00e9r", "sov\u00e1ny", "hossz\u00fa", "r\u00f6vid", "t\u00e1g", "sz\u0171k",
        "sz\u00e1mok", "egy", "kett\u0151", "h\u00e1rom", "n\u00e9gy", "\u00f6t", "hat", "h\u00e9t", "nyolc",
        "kilenc", "t\u00edz", "h\u00fasz", "harminc", "negyven", "\u00f6tven", "hatvan", "hetven", "nyolcvan",
        "kilencven", "sz\u00e1z", "ezer", "milli\u00f3", "h\u00e9tf\u0151", "kedd ", "szerda",
        "cs\u00fct\u00f6rt\u00f6k", "p\u00e9ntek", "szombat", "vas\u00e1rnap", "tegnapel\u0151tt", "tegnap", "ma",
        "holnap", "holnaput\u00e1n", "sz\u00edn", "k\u00e9k", "piros", "s\u00e1rga", "z\u00f6ld", "feh\u00e9r",
        "fekete", "sz\u00fcrke", "barna", "v\u00f6r\u00f6s", "testr\u00e9sz", "k\u00e9z", "l\u00e1b", "has", "fej",
        "orr", "f\u00fcl", "szem", "sz\u00e1j", "arc", "haj", "v\u00e1ll", "b\u0151r", "nyak", "homlok", "fogak",
        "talp ", "teny\u00e9r", "csal\u00e1d", "f\u00e9rj", "feles\u00e9g", "gyerek", "any\u00f3s", "ap\u00f3s",
        "testv\u00e9r", "h\u00fag", "b\u00e1ty", "\u00f6ccs", "n\u0151v\u00e9r", "rokon", "n\u00e9ni", "b\u00e1csi",
        "fi\u00fa", "l\u00e1ny", "nagypapa", "nagymama", "bar\u00e1t", "szomsz\u00e9d", "k\u00f6rnyezet",
        "h\u00e1z", "lak\u00e1s", "kert", "udvar", "utca", "\u00fat", "ajt\u00f3", "kulcs", "ablak",
        "l\u00e9pcs\u0151", "fal", "tet\u0151", "anyagok", "k\u0151", "fa", "pap\u00edr", "vas", "f\u00e9m",
        "f\u00f6ld", "leveg\u0151", "m\u0171anyag", "pamut", "m\u0171sz\u00e1l", "v\u00edz", "g\u00e1z", "villany",
        "\u00e1ram", "berendez\u00e9s", "szoba", "nappali", "f\u00fcrd\u0151szoba", "konyha", "folyos\u00f3",
        "\u00e1gy", "asztal", "sz\u00e9k", "padl\u00f3", "sz\u0151nyeg", "l\u00e1mpa", "ed\u00e9ny", "poh\u00e1r",
        "t\u00e1ny\u00e9r", "k\u00e9s", "villa", "kan\u00e1l", "\u00e9telek", "h\u00fas", "tej", "keny\u00e9r",
        "vaj", "sajt", "tea", "k\u00e1v\u00e9", "liszt", "cukor", "s\u00f3", "t\u00e9szta",
        "gy\u00fcm\u00f6lcs\u00f6k", "alma", "k\u00f6rte", "szilva", "sz\u0151l\u0151", "citrom", "di\u00f3",
        "kaka\u00f3", "ig\u00e9k", "j\u00f6n", "megy", "hoz", "tol", "halad", "csin\u00e1l", "tesz", "visz", "vesz",
        "k\u00e9r", "kap", "n\u00e9z", "hall", "l\u00e1t", "eszik", "alszik", "fekszik", "\u00f6lt\u00f6zik",
        "s\u00e9t\u00e1l", "gyalogol", "fut", "szalad", "vezet", "mos", "vasal", "hallgat", "besz\u00e9l", "utazik",
        "telefon\u00e1l", "\u00fcl", "\u00e1ll", "nyit", "z\u00e1r", "v\u00e1laszol", "hallgat", "elmond",
        "mes\u00e9l", "\u00edr", "olvas", "sz\u00e1mol", "tud", "akar", "\u00e9nekel", "k\u00f6zlekedik",
        "aut\u00f3", "vonat", "busz", "villamos", "haj\u00f3", "bicikli", "\u00e1llatok", "kutya", "macska",
        "l\u00f3", "mad\u00e1r", "csirke", "malac", "teh\u00e9n", "hal", "l\u00e9gy", "bog\u00e1r", "lepke", "ruha",
        "nadr\u00e1g", "ing", "sapka", "kab\u00e1t", "s\u00e1l", "pulcsi", "p\u00f3l\u00f3", "szoknya", "zokni",
        "\u0151sz", "t\u00e9l", "tavasz", "ny\u00e1r", "id\u0151j\u00e1r\u00e1s", "es\u0151", "h\u00f3",
        "sz\u00e9l", "naps\u00fct\u00e9s", "iskola", "\u00f3voda", "k\u00f3rh\u00e1z", "mozi", "bolt",
        "sz\u00ednh\u00e1z", "\u00e1ruh\u00e1z", "egyetem", "piac", "p\u00e1lyaudvar", "buszmeg\u00e1ll\u00f3",
        "posta", "gy\u00f3gyszert\u00e1r", "orvos", "tan\u00e1r", "m\u00e9rn\u00f6k", "jog\u00e1sz", "pap",
        "politikus", "miniszter", "rend\u0151r", "rabl\u00f3", "igazgat\u00f3", "munka", "foglalkoz\u00e1s",
        "fizet\u00e9s", "p\u00e9nz", "forint", "v\u00e1s\u00e1rl\u00e1s", "seg\u00edts\u00e9g", "szabads\u00e1g",
        "k\u00e9sz", "baj", "probl\u00e9ma", "betegs\u00e9g", "sz\u00fclet\u00e9s", "\u00e9let", "hal\u00e1l",
        "ember", "t\u00e1rsadalom", "kellemes", "kellemetlen", "gy\u00f6ny\u00f6r\u0171" };

    /**
     * Pool for the sentence drill; as with the other pools, the logged prompt index points into
     * this array, so its order matters for reading the logs.
     */
    String[] sentences = { "Holnap kedd lesz.", "A post\u00e1s reggel j\u00f6n.", "Az aut\u00f3 gyorsan megy.",
        "T\u00e9len nagyon hideg van.", "Ny\u00e1ron nagyon meleg van.", "A tea forr\u00f3.",
        "A gyerekek hangosak. ", "A sz\u00e9l er\u0151sen f\u00faj.", "A kutya a kapun\u00e1l ugat.",
        "Egy kifli t\u00edz forint.", "Hatkor telefont v\u00e1rok.", "Eb\u00e9d k\u00f6zben ne besz\u00e9lgess!",
        "Halkan z\u00e1rd be az ajt\u00f3t!", "K\u00e9sz az eb\u00e9d!", "D\u00e9lut\u00e1n aludni szoktam.",
        "Nincs n\u00e1lam p\u00e9nz.", "A testv\u00e9rem boltba ment.",
        "Kellemes Kar\u00e1csonyt k\u00edv\u00e1nok!", "A macska felszaladt a f\u00e1ra.", "Hol dolgozol?",
        "Mikor lesz a sz\u00fclet\u00e9snapod?", "Hogy vagy?", "Kilenckor tal\u00e1lkozunk.",
        "Elcs\u00faszott a l\u00fad a j\u00e9gen.", "Feled\u00e9keny vagyok.",
        "Az orvos azt mondta, egy h\u00e9t m\u00falva meggy\u00f3gyulok.",
        "M\u00e1r megint nem tal\u00e1lom a p\u00e9nzt\u00e1rc\u00e1mat.", "Kilyukadt a legjobb zoknim.",
        "Tegnap lej\u00e1rt a buszb\u00e9rletem.",
        "Pista b\u00e1csit a m\u00falt h\u00e9ten felr\u00fagta a l\u00f3.",
        "Annyit besz\u00e9lsz, hogy m\u00e1r nem b\u00edrom hallgatni.", "Mi\u00e9rt van kereke a villamosnak?",
        "Felm\u00e1szott a ny\u00fal a f\u00e1ra.", "Mikor tanulsz meg rendesen b\u00e9getni?",
        "A h\u00fasv\u00e9ti nyuszi piros toj\u00e1st fest.", "Az any\u00f3som d\u00e9lut\u00e1n \u00e9rkezik.",
        "H\u00e9, Paraszt! Melyik \u00fat vezet itt Bud\u00e1ra?",
        "Meghalt M\u00e1ty\u00e1s kir\u00e1ly, oda az igazs\u00e1g!",
        "Jobb egy l\u00fadnyak t\u00edz ty\u00faknyakn\u00e1l!", "Amit ma megtehetsz ne halaszd holnapra!",
        "Rendet rakni felesleges.", "A szob\u00e1mba bel\u00e9pni tilos!",
        "Ne k\u00f6h\u00f6gj a sz\u00ednh\u00e1zban el\u0151ad\u00e1s k\u00f6zben!",
        "Zsebkend\u0151be kellene t\u00fcsszenteni!", "Az \u00e1llatkertben alacsony a ker\u00edt\u00e9s. ",
        "Vedd el a l\u00e1bad, szeretn\u00e9k le\u00fclni!", "S\u00fcss fel nap, f\u00e9nyes nap!",
        "Melyik a legutols\u00f3 sz\u00e1m?", "Ki volt az els\u0151 ember, aki megtanult biciklizni?",
        "Mondj egy okot, ami\u00e9rt nem haszn\u00e1lhatom a g\u00e9pedet!",
        "Sok az eszkim\u00f3 \u00e9s kev\u00e9s a f\u00f3ka.", "Mindig kett\u0151n \u00e1ll a v\u00e1s\u00e1r.",
        "Kedvencem a rakott krumpli.", "A r\u00e1ntott h\u00fas ma r\u00e1g\u00f3s volt.",
        "Este t\u00edz ut\u00e1n szoktam elaludni.", "Hov\u00e1 tettem a mai \u00fajs\u00e1got?",
        "Nagyon h\u00e1l\u00e1s vagyok a seg\u00edts\u00e9ged\u00e9rt!", "Szeg\u00e9ny ember v\u00edzzel f\u0151z.",
        "Nem szeretn\u00e9k gy\u00f3gyszer n\u00e9lk\u00fcl elindulni.",
        "K\u00e9nytelen leszek felh\u00edvni a rend\u0151rs\u00e9get.", "H\u00e1nyszor kell m\u00e9g elmondanom?",
        "Mikor tudn\u00e1l megl\u00e1togatni?", "Cs\u00fct\u00f6rt\u00f6k\u00f6n iskol\u00e1ba kell mennem.",
        "A miniszter a v\u00e1rosunkba \u00e9rkezett.",
        "A f\u00fcrd\u0151szob\u00e1ban elromlott a f\u0171t\u00e9s.", "Hol lehet a gyerek sapk\u00e1ja?",
        "Mi\u00e9rt nem \u00edrtad meg a h\u00e1zi feladatot?", "A macska mindig talpra esik.",
        "Szeretn\u00e9k egy m\u00e1sik sz\u00e1m\u00edt\u00f3g\u00e9pet!",
        "A telev\u00edzi\u00f3ban rengeteg a rekl\u00e1m.", "K\u00e9tszer kell megism\u00e9telni.",
        "Nyomd meg a jobb oldali gombot!", "\u00c1lmos vagyok, megyek aludni.", "Viszontl\u00e1t\u00e1sra!",
        "J\u00f3 reggelt k\u00edv\u00e1nok!", "Csod\u00e1latos vagy J\u00falia!", "Mennyi az eredm\u00e9ny?",
        "A cs\u00f3nak gyorsan siklott a v\u00edzen.", "Mi\u00f3ta van a forgalom elterelve?",
        "Kivel kell besz\u00e9lnem err\u0151l?", "Mennyivel tartozom?", "\u00d6ssze lehet ezt m\u00e9g szerelni?",
        "Ha sietek mindig elrontom.", "J\u00f3 munk\u00e1hoz id\u0151 kell.",
        "Meghozt\u00e1k m\u00e1r az eb\u00e9det?", "A cip\u0151 dobozban van.",
        "V\u00e9kony t\u00e9szt\u00e1t, sok t\u00f6ltel\u00e9kkel.", "Megragasztott\u00e1k a szem\u00fcvegemet.",
        "Amelyik kutya ugat, nem harap.", "H\u0171v\u00f6s szob\u00e1ban szeretek aludni.",
        "Isten mentsen meg t\u0151le!", "Nincs m\u00e9g egy cigaretta n\u00e1lad?", "Seg\u00edthetek valamit?",
        "Vissza kellene vinni az \u00fcvegeket.", "Csendet k\u00e9r\u00fcnk!",
        "\u00d6r\u00f6kk\u00e9 zavarban vagyok miattad.", "Alm\u00e1t vagy k\u00f6rt\u00e9t hozzak?",
        "K\u00e9tszer kezdtem bele.", "Mit tudsz m\u00e9g kital\u00e1lni?", "Ez lesz a sz\u00e1zadik mondat." };

    /**
     * Number of items per letter drill, loaded from settings in createMenu; the letter drill ends
     * when the shared index reaches this value.
     */
    private int maxCharTest;

    private int maxWordTest;

    private int maxSentenceTest;

    /**
     * Count of answers submitted in the current drill. All three drills share it, and it is reset
     * to zero whenever a unit item is selected, so only one drill's progress is tracked at a time.
     */
    private int index = 0;

    private BTextField wordEntry;

    private BTextField sentenceEntry;

    private BTextField charEntry;

    private BTextField testEntry;

    /**
     * Seeded with the day of the year, so a fresh instance gives the same sequence on the same
     * day. Each unit handler replaces its generator with a clock-seeded one before drawing, so
     * this seed only governs draws made before that unit is first selected.
     */
    private Random rndC = new Random(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

    private Random rndW = new Random(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

    private Random rndS = new Random(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

    public TestClient(BFrame parent)
    {
        super(parent, "tesztprogram");
    }

    /**
     * Builds a two-level tree with three unit items under the frame's root menu and one entry
     * field under each, and this frame listens on all six nodes. The labels set here are exactly
     * the strings itemSelected compares against, so renaming one here without changing the
     * matching branch leaves that node with no handler.
     */
    protected void createMenu()
    {
        // Limits come from the frame's settings with defaults 80, 40 and 10; a non-numeric value
        // makes Integer.valueOf throw NumberFormatException, which aborts menu creation.
        maxCharTest = Integer.valueOf(settings.getProperty("maxCharTest", "80"));
        maxWordTest = Integer.valueOf(settings.getProperty("maxWordTest", "40"));
        maxSentenceTest = Integer.valueOf(settings.getProperty("maxSentenceTest", "10"));
        MenuItem menu1 = new MenuItem("UNIT_1", "Bet\u0171g\u00e9pel\u00e9si feladatok");
        MenuItem menu2 = new MenuItem("UNIT_2", "Sz\u00f3 g\u00e9pel\u00e9si feladatok");
        MenuItem menu3 = new MenuItem("UNIT_3", "Mondatg\u00e9pel\u00e9si feladatok");
        menu.addNode(menu1);
        menu.addNode(menu2);
        menu.addNode(menu3);

        menu1.addMenuListener(this);
        menu2.addMenuListener(this);
        menu3.addMenuListener(this);

        // When an entry field notifies its listener, itemSelected receives the field itself and
        // dispatches on the label given here.
        charEntry = new BTextField("CHAR_TESTING", "", context);
        charEntry.addMenuListener(this);
        wordEntry = new BTextField("WORD_TESTING", "", context);
        wordEntry.addMenuListener(this);
        sentenceEntry = new BTextField("SENTENCE_TESTING", "", context);
        sentenceEntry.addMenuListener(this);

        // Each field is added under its unit item; given this tree, getParent().getParent() on a
        // field in the finishing branches leads back to the root menu.
        menu1.addNode(charEntry);
        menu2.addNode(wordEntry);
        menu3.addNode(sentenceEntry);

    }

    /**
     * Sleeps the calling thread, and an interrupt only ends the pause early. Because the speech
     * catch blocks restore the interrupt flag, the next delay after such an interrupt throws at
     * once inside sleep, which clears the flag, and returns without pausing.
     */
    private void delay(int msec)
    {
        try
        {
            Thread.sleep(msec);
        }
        catch (InterruptedException e)
        {// DisregardedException
        }
    }

    /**
     * Each branch is a separate if, but the labels are distinct, so at most one runs per call. All
     * speech and sleeps happen on the calling thread. A unit start sleeps 500+1000+300+300 = 2100
     * ms and each answer step sleeps 1000+300+300 = 1600 ms, in both cases plus speaking time.
     */
    @Override
    public void itemSelected(Object item)
    {
        // The cast assumes every notifying source is a MenuNode; any other object raises
        // ClassCastException here.
        MenuNode selected = (MenuNode) item;
        if (selected.getLabel().equals("TEST"))
            testEntry.select();

        if (selected.getLabel().equals("UNIT_1"))
        {
            // Reseeding from the clock gives a new letter order per run. index is reset so the
            // count restarts at zero even if another drill was left unfinished.
            rndC = new Random(System.currentTimeMillis());
            index = 0;
            delay(500);
            try
            {
                // The instruction text embeds maxCharTest, so the announced count matches the
                // limit that the CHAR_TESTING branch checks.
                Context.getTTSEngine().sayComplete(
                    new StringBuffer().append("Ebben a feladatban ").append(maxCharTest).append(
                        " bet\u0171t kell beg\u00e9pelnie v\u00e9letlen sorrendben. A k\u00e9sz\u00fcl\u00e9k felolvas egy bet\u0171t, majd ezt a hangjelz\u00e9s ut\u00e1n g\u00e9pelje be a sz\u00f6vegszerkeszt\u0151be. Ha k\u00e9szen van, nyomja meg a sz\u00f6vegszerkeszt\u00e9s v\u00e9ge gombot.").toString(),
                    true);
                Context.getTTSEngine().sayComplete("Kezd\u0151dik a teszt. ", true);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers further up can still see it.
                Thread.currentThread().interrupt();
            }
            delay(1000);
            // nextInt(letters.length) returns 0 to length-1, always a valid index. The first item
            // is drawn here and not in CHAR_TESTING, which is why that branch prompts only
            // maxCharTest-1 further items.
            int letteridx = rndC.nextInt(letters.length);
            String letter = letters[letteridx];
            try
            {
                Context.getTTSEngine().sayComplete("Az els\u0151 bet\u0171: ", true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            delay(300);
            {
                try
                {
                    Context.getTTSEngine().sayComplete(letter, true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
            delay(300);
            // Prompt line: '<', timestamp, ' char#', array index, a space, then the spoken text.
            // The leading '<' marks prompts, while answer lines end in '>'. Logging at fatal lets
            // it through any logger level except OFF.
            Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" char#").append(letteridx).append(
                " ").append(letter).toString());
            // Focus moves to the entry field only after the item has been spoken and logged, so
            // each prompt's timestamp precedes the answer typed for it.
            charEntry.select();

        }
        // Starts the word drill with the same sequence as the letter drill. Here the generator is
        // reseeded after the first pause, which changes only the seed's millisecond value.
        if (selected.getLabel().equals("UNIT_2"))
        {
            index = 0;
            delay(500);
            rndW = new Random(System.currentTimeMillis());
            try
            {
                Context.getTTSEngine().sayComplete(
                    new StringBuffer().append("Ebben a feladatban ").append(maxWordTest).append(
                        " sz\u00f3t kell beg\u00e9pelnie. A k\u00e9sz\u00fcl\u00e9k felolvas egy sz\u00f3t, majd a hangjelz\u00e9s ut\u00e1n g\u00e9pelje be a sz\u00f6vegszerkeszt\u0151be. Ha k\u00e9szen van, nyomja meg a sz\u00f6vegszerkeszt\u00e9s v\u00e9ge gombot.").toString(),
                    true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            try
            {
                Context.getTTSEngine().sayComplete("Kezd\u0151dik a teszt. ", true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            delay(1000);
            // Same draw as the letter drill, over the word pool.
            int wordidx = rndW.nextInt(words.length);
            String word = words[wordidx];
            try
            {
                Context.getTTSEngine().sayComplete("Az els\u0151 sz\u00f3: ", true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            delay(300);
            try
            {
                Context.getTTSEngine().sayComplete(word, true);
            }
            catch (InterruptedException e)
            {/* DisregardedException */
            }
            delay(300);
            // Same prompt format as for letters, with ' word#' and an index into words.
            Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" word#").append(wordidx).append(
                " ").append(word).toString());
            // Hands focus to the word field; its submissions arrive under WORD_TESTING.
            wordEntry.select();

        }
        // Starts the sentence drill, again mirroring the letter drill's sequence of reset,
        // instructions, first draw, prompt log and focus.
        if (selected.getLabel().equals("UNIT_3"))
        {
            rndS = new Random(System.currentTimeMillis());
            index = 0;
            delay(500);
            try
            {
                Context.getTTSEngine().sayComplete(
                    new StringBuffer().append("Ebben a feladatban ").append(maxSentenceTest).append(
                        " mondatot kell beg\u00e9pelnie. A k\u00e9sz\u00fcl\u00e9k felolvas egy mondatot, majd a hangjelz\u00e9s ut\u00e1n g\u00e9pelje be a sz\u00f6vegszerkeszt\u0151be. Ha k\u00e9szen van, nyomja meg a sz\u00f6vegszerkeszt\u00e9s v\u00e9ge gombot.").toString(),
                    true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            try
            {
                Context.getTTSEngine().sayComplete("Kezd\u0151dik a teszt. ", true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            delay(1000);
            // Draws the first sentence; later ones are drawn in SENTENCE_TESTING from the same
            // generator.
            int sentenceidx = rndS.nextInt(sentences.length);
            String sentence = sentences[sentenceidx];
            try
            {
                Context.getTTSEngine().sayComplete("Az els\u0151 mondat: ", true);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            delay(300);
            {
                try
                {
                    Context.getTTSEngine().sayComplete(sentence, true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
            delay(300);
            // Same prompt format, with ' sentence#' and an index into sentences.
            Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" sentence#").append(sentenceidx)
                .append(" ").append(sentence).toString());
            sentenceEntry.select();

        }
        // Handles one submitted letter answer: log it, wait, clear, count it, then speak the next
        // letter or finish. With the default 80, the unit branch speaks letter 1 and submissions 1
        // through 79 each speak one more. Submission 80 makes index 80, fails the check and ends
        // the drill, so 80 letters are prompted and 80 answers logged.
        if (selected.getLabel().equals("CHAR_TESTING"))
        {
            // Answer line: timestamp, ' char#', the raw typed text, then '>'. It holds the text
            // and not an index, so each answer is matched to its prompt by the alternation of
            // lines in the log.
            Context.getTestLogger().fatal(
                new StringBuffer().append(System.currentTimeMillis()).append(" char#").append(charEntry.getText()).append(">").toString());
            // Fixed one-second pause before the field is cleared and the next prompt starts.
            delay(1000);
            index++;
            // Cleared after the text was read for the log, so the next answer starts from an empty
            // field; swapping these steps would log an empty answer.
            charEntry.setText("");
            if (index < maxCharTest)
            {
                // Every fifth answer announces what remains. At index 5 with the default 80 it
                // says 75, which is right because index counts the answers already given.
                if (index % 5 == 0)
                {
                    try
                    {
                        Context.getTTSEngine().sayComplete(
                            new StringBuffer().append(maxCharTest - index).append(" bet\u0171t kell m\u00e9g beg\u00e9pelnie.").toString(), true);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
                // Draws from rndC, which UNIT_1 reseeded; if this branch runs before UNIT_1 was
                // ever selected, the day-of-year seed from construction is used.
                int letteridx = rndC.nextInt(letters.length);
                String letter = letters[letteridx];
                try
                {
                    Context.getTTSEngine().sayComplete("A k\u00f6vetkez\u0151 bet\u0171: ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                delay(300);
                try
                {
                    Context.getTTSEngine().sayComplete(letter, true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                delay(300);
                // Logged after the letter is spoken, in the same format as the first prompt.
                Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" char#").append(letteridx).append(
                    " ").append(letter).toString());
                // Reselects the field for the next answer.
                charEntry.select();
            }
            else
            {
                try
                {
                    Context.getTTSEngine().sayComplete("A bet\u0171 teszt befejez\u0151d\u00f6tt: ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                // Returns to the entry field's grandparent, the root menu. index is left at
                // maxCharTest, so another submission from this field would push it past the limit
                // and run this finishing branch again.
                jumpTo(selected.getParent().getParent());
            }
        }
        // Word answers, following the same steps as letters. With the default 40, submissions 1 to
        // 39 each prompt a new word and the 40th ends the drill. Here the field is cleared before
        // index is incremented, which gives the same result.
        if (selected.getLabel().equals("WORD_TESTING"))
        {
            // Answer line in the same format, with ' word#' followed by the typed text and '>'.
            Context.getTestLogger().fatal(
                new StringBuffer().append(System.currentTimeMillis()).append(" word#").append(wordEntry.getText()).append(">").toString());
            delay(1000);
            wordEntry.setText("");
            index++;
            // Progress announcements fall at index 5, 10 and so on up to 35, saying 35, 30 and so
            // on down to 5 words left.
            if (index < maxWordTest)
            {
                if (index % 5 == 0)
                {
                    try
                    {
                        Context.getTTSEngine().sayComplete(
                            new StringBuffer().append(maxWordTest - index).append(" sz\u00f3t kell m\u00e9g beg\u00e9pelnie.").toString(), true);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
                int wordidx = rndW.nextInt(words.length);
                String word = words[wordidx];
                try
                {
                    Context.getTTSEngine().sayComplete("A k\u00f6vetkez\u0151 sz\u00f3, ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                delay(300);
                try
                {
                    Context.getTTSEngine().sayComplete(word, true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                delay(300);
                Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" word#").append(wordidx).append(
                    " ").append(word).toString());
                wordEntry.select();
            }
            else
            {
                try
                {
                    Context.getTTSEngine().sayComplete("A sz\u00f3 teszt befejez\u0151d\u00f6tt: ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                // Same return to the root menu as the letter drill; index stays at maxWordTest.
                jumpTo(selected.getParent().getParent());
            }
        }
        // Sentence answers, following the same steps. With the default 10, the only progress
        // announcement comes at index 5, saying five remain, and the tenth submission ends the
        // drill.
        if (selected.getLabel().equals("SENTENCE_TESTING"))
        {
            Context.getTestLogger().fatal(
                new StringBuffer().append(System.currentTimeMillis()).append(" sentence#").append(sentenceEntry.getText()).append(">").toString());
            delay(1000);
            sentenceEntry.setText("");
            index++;
            // The same index counter is compared against the sentence limit, so a leftover index
            // from an unfinished letter drill would carry over if no unit item were selected in
            // between.
            if (index < maxSentenceTest)
            {
                if (index % 5 == 0)
                {
                    try
                    {
                        Context.getTTSEngine().sayComplete(
                            new StringBuffer().append(maxSentenceTest - index).append(" mondatot kell m\u00e9g beg\u00e9pelnie.").toString(), true);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
                // Next sentence comes from rndS, the generator reseeded in UNIT_3.
                int sentenceidx = rndS.nextInt(sentences.length);
                String sentence = sentences[sentenceidx];
                try
                {
                    Context.getTTSEngine().sayComplete("A k\u00f6vetkez\u0151 mondat: ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                delay(300);
                {
                    try
                    {
                        Context.getTTSEngine().sayComplete(sentence, true);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                    }
                }
                delay(300);
                Context.testLogger.fatal(new StringBuffer().append("<").append(System.currentTimeMillis()).append(" sentence#").append(sentenceidx)
                    .append(" ").append(sentence).toString());
                sentenceEntry.select();
            }
            else
            {
                try
                {
                    Context.getTTSEngine().sayComplete("A mondat teszt befejez\u0151d\u00f6tt: ", true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                // Returns to the root menu, leaving index at maxSentenceTest.
                jumpTo(selected.getParent().getParent());
            }
        }
    }

    /**
     * Enables every level on the test logger before the frame opens, so all prompt and answer
     * lines are written while it is shown.
     */
    @Override
    public void open()
    {
        // Level.ALL lets the fatal-level drill lines through regardless of any earlier setting.
        Context.testLogger.setLevel(Level.ALL);
        super.open();
    }

    /**
     * Turns the test logger off as the window closes; lines from a drill still running after this
     * are discarded.
     */
    @Override
    public boolean windowClosing()
    {
        Context.testLogger.setLevel(Level.OFF);
        return true;
    }

    /**
     * Thread that speaks three random words from the client's word pool. After each word it
     * creates a new entry field labelled TESTING, wires it to the given listener and selects it.
     * itemSelected has no branch for the TESTING label, so notifications from these fields match
     * none of its checks.
     */
    private static class WorkerThread extends Thread
    {
        BTextField textfield;

        MenuListener listener;

        /**
         * Gives the thread access to the client's word pool and context; both fields are reachable
         * from this nested class.
         */
        private final TestClient client;

        WorkerThread(TestClient client, MenuListener l)
        {
            this.client = client;
            listener = l;
        }

        /**
         * Uses an unseeded generator, so unlike the instance generators its word choices differ on
         * every run. Each iteration speaks, creates and selects a field without waiting for any
         * answer.
         */
        public void run()
        {
            Random rnd = new Random();
            for (int i = 0; i < 3; i++)
            {
                // nextInt(words.length) keeps the index within the pool's bounds.
                int index = rnd.nextInt(client.words.length);
                try
                {
                    Context.getTTSEngine().sayComplete(client.words[index], true);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                // Each pass creates a new field, so three separate fields end up registered with
                // the same listener.
                BTextField field = new BTextField("TESTING", "", client.context);
                field.addMenuListener(listener);
                field.select();
            }

        }

    }

}
