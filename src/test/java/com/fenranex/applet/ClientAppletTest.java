package com.fenranex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.*;
import java.io.*;
import java.net.*;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import org.junit.*;

/** The test plays the assistance server's part, and the viewer's on the same connection. */
public class ClientAppletTest {

    ServerSocket servidor;
    Socket sessao;
    ClientApplet applet;
    DataInputStream in;
    DataOutputStream out;
    Dimension tela = Toolkit.getDefaultToolkit().getScreenSize();

    @Before
    public void registrar() throws Exception {
        servidor = new ServerSocket(0);
        FutureTask<ClientApplet> abertura = new FutureTask<>(() -> Main.abrir(new String[]{
            "ipCliente=127.0.0.1", "portaCliente=" + servidor.getLocalPort(), "portaEspera=5901"}));
        new Thread(abertura).start();
        sessao = servidor.accept();
        in = new DataInputStream(sessao.getInputStream());
        out = new DataOutputStream(sessao.getOutputStream());
        assertEquals("add:" + ClientApplet.getPCId() + ":5901", in.readLine());
        out.writeBytes("4321\n");
        applet = abertura.get();
    }

    @After
    public void fechar() throws Exception {
        sessao.close();
        servidor.close();
        SwingUtilities.getWindowAncestor(applet).dispose();
    }

    void handshake() throws Exception {
        byte[] versao = new byte[12];
        in.readFully(versao);
        assertEquals("RFB 003.008\n", new String(versao));
        out.writeBytes("RFB 003.008\n");
        assertEquals(0x101, in.readShort());
        out.write(new byte[]{1, 1});
        assertEquals(0, in.readInt());
        assertEquals(tela.width << 16 | tela.height, in.readInt());
        in.readFully(new byte[16]);
        in.readFully(new byte[in.readInt()]);
    }

    static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 50 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicao.getAsBoolean());
    }

    @Test
    public void mostraOCodigo() {
        assertEquals("4321", ClientApplet.txtCodigo.getText());
        assertEquals("4321", ClientApplet.codigo);
    }

    @Test
    public void stopEnviaRemove() throws Exception {
        applet.stop();
        assertEquals("remove:4321", new DataInputStream(servidor.accept().getInputStream()).readLine());
    }

    @Test
    public void serveODesktop() throws Exception {
        handshake();
        esperar(() -> "Conectado".equals(ClientApplet.lbStatus.getText()));
        out.write(new byte[]{3, 0, 0, 0, 0, 0});
        out.writeInt(tela.width << 16 | tela.height);
        assertEquals(1, in.readInt());
        assertEquals(0, in.readInt());
        assertEquals(tela.width << 16 | tela.height, in.readInt());
        assertEquals(0, in.readInt());
        in.readFully(new byte[tela.width * tela.height * 4]);
        sessao.close();
        esperar(() -> "Desconectado".equals(ClientApplet.lbStatus.getText()));
    }

    @Test
    public void ponteiroMoveOMouse() throws Exception {
        handshake();
        out.write(new byte[]{5, 0, 0, 50, 0, 60});
        esperar(() -> new Point(50, 60).equals(MouseInfo.getPointerInfo().getLocation()));
    }

    @Test
    public void teclaChegaAoCampo() throws Exception {
        JTextField campo = new JTextField(10);
        JFrame janela = new JFrame();
        EventQueue.invokeAndWait(() -> {
            janela.add(campo);
            janela.pack();
            janela.setVisible(true);
            campo.requestFocus();
        });
        esperar(campo::isFocusOwner);
        handshake();
        out.write(new byte[]{4, 1, 0, 0, 0, 0, 0, 'a', 4, 0, 0, 0, 0, 0, 0, 'a'});
        esperar(() -> "a".equals(campo.getText()));
    }

    @Test
    public void registraDeNovoPeloProxy() throws Exception {
        System.setProperty("socksNonProxyHosts", ""); // else 127.* goes direct
        try (ServerSocket proxy = new ServerSocket(0)) {
            applet.configurarProxy("127.0.0.1:" + proxy.getLocalPort());
            // The remove, then the new registration, each open with a SOCKS 5 greeting.
            for (int i = 0; i < 2; i++) {
                try (Socket s = proxy.accept()) {
                    assertEquals(5, s.getInputStream().read());
                }
            }
        } finally {
            System.clearProperty("socksProxyHost");
            System.clearProperty("socksProxyPort");
            System.clearProperty("socksNonProxyHosts");
        }
    }
}
