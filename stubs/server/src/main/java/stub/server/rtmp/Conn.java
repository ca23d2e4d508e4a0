// Stand-in for the app's servers: one RTMP client connection (handshake, chunk stream, AMF commands).
package stub.server.rtmp;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.Amf0Input;
import flex.messaging.io.amf.Amf3Output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import stub.server.Config;
import stub.server.Wire;

/**
 * The bytes arrive through {@link #feed} (from a socket or RTMPT requests) and leave through
 * {@link #write}. Plain handshake (version 3, S2 echoes C1), chunks of 128 bytes both ways.
 * Commands: the connect comes as message type 20, later calls as type 17 (a 0 byte first); name,
 * transaction id and command object in AMF0, the arguments as AMF3 values behind the 0x11 marker.
 * The server answers and calls the client the same way (type 17), the connect answer as type 20.
 */
abstract class Conn {

	private static final int HANDSHAKE = 1536;
	private static final int CHUNK = 128;

	/** Filled in by Im on connect. */
	String agentId;
	String publishPointId;
	String connectuuid;
	int softType;
	int agentState;

	private byte[] in = new byte[4 * HANDSHAKE];
	private int inLength;
	private int stage;
	private int inChunkSize = 128;
	private final Map<Integer, int[]> headers = new HashMap<>();
	private final Map<Integer, ByteArrayOutputStream> messages = new HashMap<>();
	private final AtomicBoolean closed = new AtomicBoolean();
	private final Object writing = new Object();

	/** Sends bytes to the client. */
	protected abstract void write(byte[] bytes) throws IOException;

	/** Ends the transport. */
	protected abstract void end();

	synchronized void feed(byte[] bytes, int length) throws IOException {
		if (inLength + length > in.length) {
			in = Arrays.copyOf(in, Math.max(2 * in.length, inLength + length));
		}
		System.arraycopy(bytes, 0, in, inLength, length);
		inLength += length;
		int p = 0;
		if (stage == 0 && inLength >= 1 + HANDSHAKE) {
			// S0, S1 (time, zero, random), S2 = C1
			byte[] s = new byte[1 + 2 * HANDSHAKE];
			s[0] = 3;
			byte[] random = new byte[HANDSHAKE - 8];
			new Random().nextBytes(random);
			System.arraycopy(random, 0, s, 9, random.length);
			System.arraycopy(in, 1, s, 1 + HANDSHAKE, HANDSHAKE);
			synchronized (writing) {
				write(s);
			}
			p = 1 + HANDSHAKE;
			stage = 1;
		}
		if (stage == 1 && inLength - p >= HANDSHAKE) {
			p += HANDSHAKE;
			stage = 2;
		}
		while (stage == 2 && !closed.get()) {
			int used = chunk(p);
			if (used == 0) {
				break;
			}
			p += used;
		}
		System.arraycopy(in, p, in, 0, inLength - p);
		inLength -= p;
	}

	/** Reads one chunk at p; 0 while it is not complete. Kept per chunk stream: length, type, extended timestamp. */
	private int chunk(int p) throws IOException {
		int start = p;
		if (inLength - p < 1) {
			return 0;
		}
		int format = (in[p] & 0xFF) >>> 6;
		int csid = in[p++] & 0x3F;
		if (csid < 2) {
			int extra = csid == 0 ? 1 : 2;
			if (inLength - p < extra) {
				return 0;
			}
			csid = 64 + (in[p] & 0xFF) + (csid == 1 ? (in[p + 1] & 0xFF) << 8 : 0);
			p += extra;
		}
		int size = format == 0 ? 11 : format == 1 ? 7 : format == 2 ? 3 : 0;
		if (inLength - p < size) {
			return 0;
		}
		int[] header = headers.computeIfAbsent(csid, k -> new int[3]);
		int length = header[0];
		int type = header[1];
		boolean extended = format < 3 ? int24(p) == 0xFFFFFF : header[2] == 1;
		if (format <= 1) {
			length = int24(p + 3);
			type = in[p + 6] & 0xFF;
		}
		p += size + (extended ? 4 : 0);
		ByteArrayOutputStream message = messages.computeIfAbsent(csid, k -> new ByteArrayOutputStream());
		int n = Math.min(inChunkSize, length - message.size());
		if (inLength - p < n) {
			return 0;
		}
		header[0] = length;
		header[1] = type;
		header[2] = extended ? 1 : 0;
		message.write(in, p, n);
		p += n;
		if (message.size() == length) {
			messages.remove(csid);
			onMessage(type, message.toByteArray());
		}
		return p - start;
	}

	private int int24(int p) {
		return (in[p] & 0xFF) << 16 | (in[p + 1] & 0xFF) << 8 | in[p + 2] & 0xFF;
	}

	private void onMessage(int type, byte[] payload) throws IOException {
		if (type == 1) {
			inChunkSize = (payload[0] & 0x7F) << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | payload[3] & 0xFF;
		} else if (type == 20 || type == 17) {
			List<Object> values = read(payload, type == 17 ? 1 : 0);
			String name = (String) values.get(0);
			int id = Wire.num(values.get(1));
			Object command = values.get(2);
			Object[] args = values.subList(3, values.size()).toArray();
			if ("connect".equals(name)) {
				connect(command, args);
			} else if (agentId != null && !name.startsWith("_")) {
				call(name, id, args);
			}
		}
		// acknowledgements and ping responses need nothing
	}

	private void connect(Object command, Object[] args) throws IOException {
		String code = !Config.RTMP_APP.equals(((Map<?, ?>) command).get("app")) ? "NetConnection.Connect.InvalidApp"
				: !Im.connect(this, args) ? "NetConnection.Connect.Rejected" : null;
		if (code != null) {
			send(20, "_error", 1, null, status("error", code, "connect refused"));
			close();
			return;
		}
		send(20, "_result", 1, Wire.map("fmsVer", "FMS/3,5,7,7009", "capabilities", 31),
				Wire.map("level", "status", "code", "NetConnection.Connect.Success", "description", "Connection succeeded.",
						"objectEncoding", 3));
		Im.connected(this);
	}

	private void call(String name, int id, Object[] args) throws IOException {
		Object result;
		try {
			result = Im.call(this, name, args);
		} catch (RuntimeException e) {
			if (id > 0) {
				send(17, "_error", id, null, status("error", "NetConnection.Call.Failed", String.valueOf(e.getMessage())));
			}
			return;
		}
		if (id > 0) {
			send(17, "_result", id, null, new Object[] {result});
		}
	}

	/** Calls the client's method by name; no answer is asked for. */
	void invoke(String method, Object... args) {
		try {
			send(17, method, 0, null, args);
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		if (closed.getAndSet(true)) {
			return;
		}
		end();
		Im.disconnected(this);
	}

	private static Map<String, Object> status(String level, String code, String description) {
		return Wire.map("level", level, "code", code, "description", description);
	}

	private static SerializationContext context() {
		SerializationContext c = new SerializationContext();
		// lists as AMF3 arrays, the app's own bean classes as typed ASObjects
		c.legacyCollection = true;
		c.createASObjectForMissingType = true;
		SerializationContext.setSerializationContext(c);
		return c;
	}

	private static List<Object> read(byte[] payload, int offset) throws IOException {
		Amf0Input input = new Amf0Input(context());
		input.setInputStream(new ByteArrayInputStream(payload, offset, payload.length - offset));
		List<Object> values = new ArrayList<>();
		try {
			while (input.available() > 0) {
				values.add(input.readObject());
			}
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		return values;
	}

	/** One command: name and id in AMF0, the command object and the arguments as AMF3 values. */
	private void send(int type, String name, int id, Object command, Object... args) throws IOException {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		Amf3Output out = new Amf3Output(context());
		out.setOutputStream(payload);
		if (type == 17) {
			out.write(0);
		}
		out.write(2);
		out.writeUTF(name);
		out.write(0);
		out.writeDouble(id);
		if (command == null) {
			out.write(5);
		} else {
			out.write(0x11);
			out.writeObject(command);
		}
		for (Object a : args) {
			out.write(0x11);
			out.writeObject(a);
		}
		out.flush();
		byte[] p = payload.toByteArray();
		ByteArrayOutputStream chunks = new ByteArrayOutputStream();
		// format 0 on chunk stream 3: timestamp 0, length, type, stream 0; then format 3 headers
		chunks.write(new byte[] {3, 0, 0, 0, (byte) (p.length >>> 16), (byte) (p.length >>> 8), (byte) p.length, (byte) type, 0, 0, 0, 0});
		for (int i = 0; i < p.length; i += CHUNK) {
			if (i > 0) {
				chunks.write(0xC3);
			}
			chunks.write(p, i, Math.min(CHUNK, p.length - i));
		}
		synchronized (writing) {
			write(chunks.toByteArray());
		}
	}
}
