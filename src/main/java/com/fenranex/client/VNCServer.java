package com.fenranex.client;

import com.fenranex.applet.ClientApplet;
import com.fenranex.core.util.Server;
import com.fenranex.rfb.Colour;
import com.fenranex.rfb.PixelFormat;
import com.fenranex.rfb.Rect;

import static java.awt.event.KeyEvent.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Registers with the assistance server, then serves this desktop over RFB on that connection.
 */
public class VNCServer extends ImagemUtil implements Runnable {

    private int botoes;
    private DataInputStream in;

    public void start(String address, int porta) throws IOException {
        Server.socket = new Socket(address, porta);
        ClientApplet.is = Server.socket.getInputStream();
        ClientApplet.os = Server.socket.getOutputStream();
        ClientApplet.os.write(("add:" + ClientApplet.getPCId() + ":" + ClientApplet.portaEspera + "\n").getBytes());
        in = new DataInputStream(ClientApplet.is);
        ClientApplet.codigo = in.readLine(); // reads no byte past the line
        ClientApplet.txtCodigo.setText(ClientApplet.codigo);
        new Thread(this, "VNCServer").start();
    }

    public void run() {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(ClientApplet.os));
            out.writeBytes("RFB 003.008\n");
            out.flush();
            byte[] versao = new byte[12];
            in.readFully(versao);
            int menor = Integer.parseInt(new String(versao, 8, 3));
            if (menor >= 7) {
                out.write(new byte[]{1, 1}); // security types offered: None alone
                out.flush();
                in.readUnsignedByte();
            } else {
                out.writeInt(1);
            }
            if (menor >= 8) {
                out.writeInt(0);
            }
            out.flush();
            in.readUnsignedByte();
            Robot robot = new Robot();
            Rectangle tela = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
            pf = new PixelFormat();
            out.writeShort(tela.width);
            out.writeShort(tela.height);
            pf.write(out);
            byte[] nome = ClientApplet.getPCId().getBytes();
            out.writeInt(nome.length);
            out.write(nome);
            out.flush();
            ClientApplet.lbStatus.setText("Conectado");
            while (true) {
                int tipo = in.readUnsignedByte();
                if (tipo == 0) {
                    in.readFully(new byte[3]);
                    pf.read(in);
                    if (!pf.trueColour) {
                        enviarColourMap(out);
                    }
                } else if (tipo == 2) {
                    in.readUnsignedByte();
                    in.readFully(new byte[4 * in.readUnsignedShort()]);
                    pe = 0; // Raw, the one encoding sent; every viewer takes it.
                } else if (tipo == 3) {
                    if (!in.readBoolean()) {
                        oldImage = null;
                    }
                    in.readFully(new byte[8]);
                    Rect[] alterados = getChangedImages(robot.createScreenCapture(tela));
                    if (alterados == null) {
                        Thread.sleep(100);
                        alterados = new Rect[0];
                    }
                    out.writeShort(0);
                    out.writeShort(alterados.length);
                    for (Rect r : alterados) {
                        r.write(out);
                    }
                    out.flush();
                } else if (tipo == 4) {
                    boolean down = in.readBoolean();
                    in.readShort();
                    int tecla = teclaVK(in.readInt());
                    try {
                        if (down) {
                            robot.keyPress(tecla);
                        } else {
                            robot.keyRelease(tecla);
                        }
                    } catch (IllegalArgumentException ex) {
                        // No key on this machine for that keysym: dropped.
                    }
                } else if (tipo == 5) {
                    int mascara = in.readUnsignedByte();
                    robot.mouseMove(in.readUnsignedShort(), in.readUnsignedShort());
                    for (int b = 0; b < 3; b++) {
                        int botao = InputEvent.getMaskForButton(b + 1);
                        if (((mascara & ~botoes) >> b & 1) != 0) {
                            robot.mousePress(botao);
                        } else if (((~mascara & botoes) >> b & 1) != 0) {
                            robot.mouseRelease(botao);
                        }
                    }
                    if ((mascara & 24) != 0) {
                        robot.mouseWheel((mascara & 8) != 0 ? -1 : 1);
                    }
                    botoes = mascara;
                } else if (tipo == 6) {
                    in.readFully(new byte[3]);
                    in.readFully(new byte[in.readInt()]);
                } else {
                    throw new IOException("Mensagem RFB desconhecida");
                }
            }
        } catch (Exception ex) {
            System.out.println("Sessão encerrada: " + ex);
        } finally {
            ClientApplet.lbStatus.setText("Desconectado");
        }
    }

    /**
     * For a colour-mapped format, pixels are sent as 3-3-2 indices (red, green, blue) and the map
     * gives each index its colour.
     */
    private void enviarColourMap(DataOutputStream out) throws IOException {
        pf.redMax = pf.greenMax = 7;
        pf.blueMax = 3;
        pf.redShift = 5;
        pf.greenShift = 2;
        pf.blueShift = 0;
        colourMap = new Colour[256];
        out.write(new byte[]{1, 0, 0, 0, 1, 0}); // SetColourMapEntries from 0, 256 colours
        for (int i = 0; i < colourMap.length; i++) {
            colourMap[i] = new Colour((i >> 5) * 65535 / 7, (i >> 2 & 7) * 65535 / 7, (i & 3) * 65535 / 3);
            out.writeShort(colourMap[i].red);
            out.writeShort(colourMap[i].green);
            out.writeShort(colourMap[i].blue);
        }
        out.flush();
    }

    private static final int[] KEYSYMS = {0xff08, 0xff09, 0xff0d, 0xff1b, 0xffff, 0xff63, 0xff50, 0xff57,
        0xff55, 0xff56, 0xffe1, 0xffe2, 0xffe3, 0xffe4, 0xffe9, 0xffea};
    private static final int[] TECLAS = {VK_BACK_SPACE, VK_TAB, VK_ENTER, VK_ESCAPE, VK_DELETE, VK_INSERT, VK_HOME, VK_END,
        VK_PAGE_UP, VK_PAGE_DOWN, VK_SHIFT, VK_SHIFT, VK_CONTROL, VK_CONTROL, VK_ALT, VK_ALT};

    /**
     * The Java key code of an X keysym, or VK_UNDEFINED where there is none.
     */
    static int teclaVK(int keysym) {
        if (keysym >= 0xffbe && keysym <= 0xffc9) {
            return VK_F1 + keysym - 0xffbe;
        }
        if (keysym >= 0xff51 && keysym <= 0xff54) {
            return VK_LEFT + keysym - 0xff51;
        }
        for (int i = 0; i < KEYSYMS.length; i++) {
            if (KEYSYMS[i] == keysym) {
                return TECLAS[i];
            }
        }
        return keysym >= 0x20 && keysym <= 0xff ? getExtendedKeyCodeForChar(keysym) : VK_UNDEFINED;
    }
}
