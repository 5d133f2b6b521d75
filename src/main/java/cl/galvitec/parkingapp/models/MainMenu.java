/*
 * Builds the entries for the main menu, each pairing a numeric id, an icon resource and a Spanish
 * title. The eleven entries are created once as static constants. getOptionsData copies them into
 * a new list in a fixed order and adds the last one only when the given configuration reports fast
 * entry. Every returned list shares the same instances, so calling a setter on an entry changes it
 * in all lists at once.
 */
package cl.galvitec.parkingapp.models;

import cl.galvitec.parkingapp.R;

import java.util.ArrayList;

public class MainMenu {

    /**
     * Drawable ids from the generated R.mipmap class, used as each entry's icon.
     */
    private static final int ICON_IN_OUT_MENU = R.mipmap.ic_timer_on;
    private static final int ICON_ESCAPED_MENU = R.mipmap.ic_escaped;
    private static final int ICON_SEARCH_MENU = R.mipmap.ic_search;
    private static final int ICON_ACCOUNT_BALANCE_MENU = R.mipmap.ic_account_balance;
    private static final int ICON_ASSISTENCE_MENU = R.mipmap.ic_message;
    private static final int ICON_PRINTER_MENU = R.mipmap.ic_print_menu;
    private static final int ICON_SETTINGS_MENU = R.mipmap.ic_settings;
    private static final int ICON_REPORT_MENU = R.mipmap.ic_ticket_login;
    private static final int ICON_SUBSCRPTION_MENU = R.mipmap.ic_subscription;
    private static final int ICON_QR_EXIT_MENU = R.mipmap.ic_qr;
    private static final int ICON_FAST_EXIT_MENU = R.mipmap.ic_time;

    /**
     * Ids run from 1 to 11 in the same order that getOptionsData adds the entries, so the entry at
     * list index i has id i+1. For example, index 9 holds the QR exit entry with id 10. Reordering
     * the adds in getOptionsData breaks that correspondence.
     */
    private static final int POS_IN_OUT_MENU = 1;
    private static final int POS_ESCAPED_MENU = 2;
    private static final int POS_SEARCH_MENU = 3;
    private static final int POS_ACCOUNT_BALANCE_MENU = 4;
    private static final int POS_ASSISTENCE_MENU = 5;
    private static final int POS_PRINTER_MENU = 6;
    private static final int POS_SETTINGS_MENU = 7;
    private static final int POS_REPORT_MENU = 8;
    private static final int POS_SUBSCRPTION_MENU = 9;
    private static final int POS_QR_EXIT_MENU = 10;
    private static final int POS_FAST_EXIT_MENU = 11;

    /**
     * Titles are kept as literal Spanish text rather than string resources, so they are shown as
     * written regardless of device locale.
     */
    private static final String TEXT_IN_OUT_MENU = "Ingreso/salida";
    private static final String TEXT_ESCAPED_MENU = "Escapados";
    private static final String TEXT_SEARCH_MENU = "Búsqueda";
    private static final String TEXT_ACCOUNT_BALANCE_MENU = "Saldo Pendiente";
    private static final String TEXT_ASSISTENCE_MENU = "Asistencia";
    private static final String TEXT_PRINTER_MENU = "Impresora";
    private static final String TEXT_SETTINGS_MENU = "Configuración";
    private static final String TEXT_REPORT_MENU = "Reportes";
    private static final String TEXT_SUBSCRPTION_MENU = "Abonados";
    private static final String TEXT_QR_EXIT_MENU = "Salida QR";
    private static final String TEXT_FAST_EXIT_MENU = "Salida Rápida";

    /**
     * Built once when the class loads. Note that the constructor takes id first, then icon, then
     * title.
     */
    private static final MainMenu IN_OUT_MENU = new MainMenu(POS_IN_OUT_MENU,ICON_IN_OUT_MENU,TEXT_IN_OUT_MENU);
    private static final MainMenu ESCAPED_MENU = new MainMenu(POS_ESCAPED_MENU,ICON_ESCAPED_MENU,TEXT_ESCAPED_MENU);
    private static final MainMenu SEARCH_MENU = new MainMenu(POS_SEARCH_MENU,ICON_SEARCH_MENU,TEXT_SEARCH_MENU);
    private static final MainMenu ACCOUNT_BALANCE_MENU = new MainMenu(POS_ACCOUNT_BALANCE_MENU,ICON_ACCOUNT_BALANCE_MENU,TEXT_ACCOUNT_BALANCE_MENU);
    private static final MainMenu ASSISTENCE_MENU = new MainMenu(POS_ASSISTENCE_MENU,ICON_ASSISTENCE_MENU,TEXT_ASSISTENCE_MENU);
    private static final MainMenu PRINTER_MENU = new MainMenu(POS_PRINTER_MENU,ICON_PRINTER_MENU,TEXT_PRINTER_MENU);
    private static final MainMenu SETTINGS_MENU = new MainMenu(POS_SETTINGS_MENU,ICON_SETTINGS_MENU,TEXT_SETTINGS_MENU);
    private static final MainMenu REPORT_MENU = new MainMenu(POS_REPORT_MENU,ICON_REPORT_MENU,TEXT_REPORT_MENU);
    private static final MainMenu SUBSCRPTION_MENU = new MainMenu(POS_SUBSCRPTION_MENU,ICON_SUBSCRPTION_MENU,TEXT_SUBSCRPTION_MENU );
    private static final MainMenu QR_EXIT_MENU = new MainMenu(POS_QR_EXIT_MENU,ICON_QR_EXIT_MENU,TEXT_QR_EXIT_MENU);
    private static final MainMenu FAST_EXIT_MENU = new MainMenu(POS_FAST_EXIT_MENU,ICON_FAST_EXIT_MENU,TEXT_FAST_EXIT_MENU);

    /**
     * Package-private, so other classes in this package can read or write them directly, bypassing
     * the setters.
     */
    int icon;
    String title;
    int id;

    /**
     * The argument order (id, icon, title) differs from the field declaration order; both the id
     * and the icon are ints, so swapping them still compiles.
     */
    public MainMenu(int id, int icon, String title){
        this.icon = icon;
        this.id = id;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns a fresh list on each call, holding 10 entries, or 11 when
     * configuration.hasFastEntry() is true. The fast exit entry is added last, so when present it
     * sits at index 10 with id 11. Because hasFastEntry is called without a check, configuration
     * must not be null.
     */
    public static ArrayList<MainMenu> getOptionsData(Configuration configuration){
        ArrayList<MainMenu> options = new ArrayList<>();
        options.add(IN_OUT_MENU);
        options.add(ESCAPED_MENU);
        options.add(SEARCH_MENU);
        options.add(ACCOUNT_BALANCE_MENU);
        options.add(ASSISTENCE_MENU);
        options.add(PRINTER_MENU);
        options.add(SETTINGS_MENU);
        options.add(REPORT_MENU);
        options.add(SUBSCRPTION_MENU);
        options.add(QR_EXIT_MENU);
        if(configuration.hasFastEntry()) options.add(FAST_EXIT_MENU);
        return options;
    }

}
