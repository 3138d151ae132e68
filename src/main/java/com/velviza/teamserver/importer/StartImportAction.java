package com.velviza.teamserver.importer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.sourceforge.processdash.ui.Browser;

/** The "Tools" menu action that begins a migration into the server. */
public class StartImportAction extends AbstractAction {

    /** True while an import may run; the wizard refuses every page
     * otherwise. */
    static volatile boolean ARMED = false;

    public StartImportAction() {
        super("Migrate to Enterprise Server");
    }

    public void actionPerformed(ActionEvent e) {
        ARMED = true;
        Browser.launch("/pdes-import/wizard");
    }

}
