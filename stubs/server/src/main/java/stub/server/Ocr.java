// Stand-in for the app's servers: the OCR web service (license_plate, idcard, vehicle_license, vin_code).
package stub.server;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import flex.messaging.io.amf.ASObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.util.ajax.JSON;

/**
 * POST /rest/2.0/ocr/v1/&lt;type&gt; with image (Base64 of a JPEG/PNG), access_token (from
 * sSOManager.freshBaiduToken) and, for idcard, id_card_side; answers the service's JSON.
 * It reads no printed text, only a code in the image (any format zxing reads): vin_code finds a VIN
 * in it (as the codes on VIN plates carry it); license_plate takes its text as the plate number;
 * idcard and vehicle_license take its lines "字段:值" as the card's fields (姓名:张三, 号牌号码:京A12345, ...).
 * Without a code the result is empty.
 */
public class Ocr extends HttpServlet {

	private static final Pattern VIN = Pattern.compile("^[A-HJ-NPR-Z0-9]{17}$");

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String type = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
		ASObject token = State.get("OcrToken", req.getParameter("access_token"));
		BufferedImage image = image(req.getParameter("image"));
		Map<String, Object> answer;
		if (token == null || (Long) token.get("_endTime") < System.currentTimeMillis()) {
			answer = error(110, "Access token invalid or no longer valid");
		} else if (!List.of("license_plate", "idcard", "vehicle_license", "vin_code").contains(type)) {
			answer = error(3, "Unsupported openapi method");
		} else if (image == null) {
			answer = error(216201, "image format error");
		} else if (type.equals("idcard") && !List.of("front", "back").contains(String.valueOf(req.getParameter("id_card_side")))) {
			answer = error(216100, "invalid param");
		} else if (type.equals("vin_code")) {
			List<Object> words = new ArrayList<>();
			String code = barcode(image);
			if (code != null && VIN.matcher(code).matches()) {
				words.add(Collections.singletonMap("words", code));
			}
			answer = Wire.map("words_result_num", words.size(), "words_result", words);
		} else {
			Map<String, Object> fields = new LinkedHashMap<>();
			String code = barcode(image);
			if (code != null && type.equals("license_plate")) {
				fields.put("number", code.trim());
			}
			for (String line : code == null || type.equals("license_plate") ? new String[0] : code.split("\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					fields.put(line.substring(0, colon).trim(), Collections.singletonMap("words", line.substring(colon + 1).trim()));
				}
			}
			answer = Wire.map("words_result_num", fields.size(), "words_result", fields);
		}
		answer.put("log_id", System.nanoTime());
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().print(JSON.toString(answer));
	}

	private static Map<String, Object> error(int code, String msg) {
		return Wire.map("error_code", code, "error_msg", msg);
	}

	private static BufferedImage image(String base64) {
		try {
			return base64 == null ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/** The text of a barcode (any format zxing reads) in the image, or null. */
	private static String barcode(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
					Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
