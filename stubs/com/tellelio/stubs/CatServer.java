// Stand-in for the CAT server: receives the message trees that the CAT client sends (a 4-byte
// length, then the tree in CAT's native codec) on 127.0.0.1 and prints each one as text.
package com.tellelio.stubs;

import com.dianping.cat.message.spi.codec.NativeMessageCodec;
import com.dianping.cat.message.spi.codec.PlainTextMessageCodec;
import io.netty.buffer.Unpooled;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class CatServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2280;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("CAT stand-in server listening on 127.0.0.1:" + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> receive(socket)).start();
        }
    }

    private static void receive(Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                System.out.println(PlainTextMessageCodec.encodeTree(new NativeMessageCodec()
                        .decode(Unpooled.buffer().writeInt(frame.length).writeBytes(frame))));
            }
        } catch (IOException e) {
            System.out.println("connection from " + socket.getRemoteSocketAddress() + " closed: " + e);
        }
    }
}
