package com.fenranex.applet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;

/**
 * The host's part, as a browser did it: parameters from name=value arguments, a window, init(),
 * start(), and stop() when the window closes.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        abrir(args);
    }

    static ClientApplet abrir(final String[] args) throws Exception {
        final ClientApplet applet = new ClientApplet();
        applet.setStub(new AppletStub() {
            public String getParameter(String name) {
                for (String arg : args) {
                    if (arg.startsWith(name + "=")) {
                        return arg.substring(name.length() + 1);
                    }
                }
                return null;
            }

            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        EventQueue.invokeAndWait(() -> {
            JFrame janela = new JFrame("Assistência remota");
            janela.add(applet);
            janela.setSize(400, 260);
            janela.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    try {
                        applet.stop();
                    } finally {
                        System.exit(0);
                    }
                }
            });
            janela.setVisible(true);
        });
        applet.init();
        applet.start();
        return applet;
    }
}
