package com.fenranex.client;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Shows an image scaled to fit, in a small window of its own that every call reuses.
 */
public class ScalePanel extends JPanel {

    private static ScalePanel painel;
    private Image imagem;

    public static void exibirImagem(final Image image) {
        EventQueue.invokeLater(() -> {
            if (painel == null) {
                painel = new ScalePanel();
                JFrame janela = new JFrame("Tela enviada");
                janela.add(painel);
                janela.setSize(320, 240);
                janela.setVisible(true);
            }
            painel.imagem = image;
            painel.repaint();
        });
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(imagem, 0, 0, getWidth(), getHeight(), null);
    }
}
