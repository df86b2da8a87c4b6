package com.fenranex.applet;

import com.fenranex.client.VNCServer;
import com.fenranex.core.util.Server;
import com.fenranex.util.DesktopSystem;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Applet that shows the access code and status, then starts a VNCServer towards address:porta.
 */
public class ClientApplet extends JApplet {

    public static String portaSaida;
    public static InputStream is;
    public static OutputStream os;
    public static String HOST = "192.168.1.15";
    public static int portaEspera = 5555;
    public static String codigo = null;
    private static String pcId = "---";
    String address = HOST;
    int porta = 8888;

    /**
     * Assumes Server.socket is already set. A null socket here throws before the remove message is
     * sent.
     */
    public void stop() {
        if (Server.socket.isConnected()) {
            try {
                Server.socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Runs even when the socket was not connected, so the remove message is always attempted.
        conexaoFechar();
    }

    /**
     * Opens a separate connection to address:porta and sends "remove:<codigo>" plus a newline. A
     * null codigo is sent as "remove:null". Every exception is swallowed and the result is always
     * false.
     */
    private boolean conexaoFechar() {
        try {
            Socket socketEnd = new Socket(address, porta);
            OutputStream osEnd = socketEnd.getOutputStream();
            osEnd.write(("remove:" + codigo + "\n").getBytes());
            socketEnd.close();
        } catch (Exception e) {
        }
        return false;
    }

    public void init() {
        // Set before any connection is opened, so the default proxy selector picks up the
        // operating system proxy settings.
        System.setProperty("java.net.useSystemProxies", "true");
        pcId = DesktopSystem.getFixedId();
        try {
            // Blocks until the components exist on the event thread, so lbStatus can be used at
            // the status update below.
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    initComponents();
                    getContentPane().setBackground(Color.WHITE);
                }
            });
            String portaClienteString = getParameter("portaCliente");
            String ipClienteString = getParameter("ipCliente");
            String portaEsperaString = getParameter("portaEspera");
            // A missing or empty parameter keeps the default. For example, with no ipCliente the
            // address stays HOST.
            if (ipClienteString != null && !"".equals(ipClienteString)) {
                address = ipClienteString;
            }
            if (portaClienteString != null && !"".equals(portaClienteString)) {
                // A non-numeric value throws here, and the catch below then skips starting the VNC
                // server.
                this.porta = Integer.parseInt(portaClienteString);
            }
            if (portaEsperaString != null && !"".equals(portaEsperaString)) {
                portaEspera = Integer.parseInt(portaEsperaString);
            }
            VNCServer vnc = new VNCServer();
            lbStatus.setText("Aquardando Assistencia ...");
            vnc.start(address, porta);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "---" until init has run.
     */
    public static String getPCId() {
        return pcId;
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        lbStatus = new JLabel();
        txtCodigo = new JTextField();
        btProxy = new JButton();

        setForeground(new Color(254, 254, 254));

        jLabel1.setText("Código Acesso:");

        jLabel2.setText("Status:");

        lbStatus.setText(".....");

        txtCodigo.setEditable(false);
        txtCodigo.setFont(new Font("DejaVu Sans", Font.BOLD, 36)); // NOI18N
        txtCodigo.setForeground(new Color(6, 0, 255));
        txtCodigo.setHorizontalAlignment(JTextField.CENTER);
        txtCodigo.setText(".....");

        btProxy.setText("Configurar proxy");
        btProxy.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                btProxyActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(txtCodigo, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE).addComponent(btProxy, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(jLabel2).addGap(26, 26, 26).addComponent(lbStatus, GroupLayout.DEFAULT_SIZE, 291, Short.MAX_VALUE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(txtCodigo, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(lbStatus)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btProxy).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    private void btProxyActionPerformed(ActionEvent evt) {
        String proxy = JOptionPane.showInputDialog(this, "Proxy SOCKS (host:porta):");
        if (proxy != null && !"".equals(proxy)) {
            configurarProxy(proxy);
        }
    }

    /** Later connections go through the SOCKS proxy host:porta, and the applet registers again. */
    void configurarProxy(String proxy) {
        int i = proxy.lastIndexOf(':');
        System.setProperty("socksProxyHost", proxy.substring(0, i));
        System.setProperty("socksProxyPort", proxy.substring(i + 1));
        new Thread(() -> {
            if (Server.socket != null) {
                stop();
            }
            try {
                new VNCServer().start(address, porta);
                lbStatus.setText("Aquardando Assistencia ...");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }
    private JButton btProxy;
    private JLabel jLabel1;
    private JLabel jLabel2;
    /**
     * These are static, so each initComponents call replaces them with the newest instance's
     * widgets.
     */
    public static JLabel lbStatus;
    public static JTextField txtCodigo;
}
