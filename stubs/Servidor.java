/*
 * Stand-in for the assistance server, which cannot be had: `java stubs/Servidor.java <portaCliente>`.
 * "add:<pcId>:<portaEspera>" gets a new code, then its RFB session is relayed to the VNC viewer that
 * connects at portaEspera; "remove:<codigo>" forgets the code and its session.
 */
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class Servidor {

    static final Map<String, Closeable[]> sessoes = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]));
        while (true) {
            Socket s = servidor.accept();
            new Thread(() -> atender(s)).start();
        }
    }

    static void atender(Socket s) {
        try {
            String[] linha = new DataInputStream(s.getInputStream()).readLine().split(":");
            if (linha[0].equals("add")) {
                ServerSocket espera = new ServerSocket(Integer.parseInt(linha[2]));
                String codigo = String.valueOf(100000 + new Random().nextInt(900000));
                sessoes.put(codigo, new Closeable[]{s, espera});
                s.getOutputStream().write((codigo + "\n").getBytes());
                System.out.println("registrado " + linha[1] + " com o codigo " + codigo);
                Socket viewer = espera.accept();
                espera.close();
                System.out.println("viewer conectado ao codigo " + codigo);
                new Thread(() -> copiar(viewer, s)).start();
                copiar(s, viewer);
            } else if (linha[0].equals("remove")) {
                for (Closeable c : sessoes.getOrDefault(linha[1], new Closeable[0])) {
                    c.close();
                }
                sessoes.remove(linha[1]);
                System.out.println("removido o codigo " + linha[1]);
                s.close();
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    static void copiar(Socket de, Socket para) {
        try (de; para) {
            de.getInputStream().transferTo(para.getOutputStream());
        } catch (IOException ex) {
        }
    }
}
