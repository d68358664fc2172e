/*
 * Serializes objects to UTF-8 JSON bytes with fastjson and gzip-compresses or decompresses byte
 * arrays wholly in memory. compressBytes feeds its input through writeBytesToStream into a
 * GZIPOutputStream over a byte buffer. extractBytes wraps its input in a GZIPInputStream that
 * convertToBytes reads to the end. Errors come out as unchecked exceptions.
 */
package com.mirazo.appsearch.util;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	/**
	 * 将对象序列化为UTF-8编码的JSON字节
	 * 
	 * @param object
	 * @return
	 */
	public static final byte[] toJSONBytes(Object object) {
		SerializeWriter out = new SerializeWriter();
		byte[] buf;
		try {
			JSONSerializer serializer = new JSONSerializer(out);
			serializer.write(object);
			buf = out.toBytes("UTF-8");
		} catch (Exception e) {
			// Any serializer failure, not only a cycle, is rethrown under this message with its
			// cause attached.
			throw new JSONException("maybe circular references", e);
		} finally {
			out.close();
		}
		return buf;
	}

	/**
	 * 获取gzip压缩后的字节
	 * 参数为JSONArray 字节流
	 * @return
	 */
	public static final byte[] compressBytes(byte[] bytes) {
		ByteArrayOutputStream byteOut = null;
		GZIPOutputStream gzipOut = null;
		try {
			byteOut = new ByteArrayOutputStream();
			gzipOut = new GZIPOutputStream(byteOut);
			// writeBytesToStream closes gzipOut, which writes the gzip trailer; without that,
			// toByteArray below would return an incomplete stream.
			writeBytesToStream(gzipOut, bytes);
			byteOut.close();
			return byteOut.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (gzipOut != null) {
					gzipOut.close();
				}
				if (byteOut != null) {
					byteOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @description 提取zip包中的内容
	 * @param zipBytes
	 *            jzip包有字节数组
	 * @return JSONARRAY的字节流
	 */
	public static final byte[] extractBytes(byte[] zipBytes) {
		ByteArrayInputStream byteIn = null;
		GZIPInputStream gzipIn = null;
		try {
			byteIn = new ByteArrayInputStream(zipBytes);
			gzipIn = new GZIPInputStream(byteIn);
			// The whole decompressed payload is read into memory before it is returned.
			byte[] convertToBytes = convertToBytes(gzipIn);
			gzipIn.close();
			byteIn.close();
			return convertToBytes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (gzipIn != null) {
					gzipIn.close();
				}
				if (byteIn != null) {
					byteIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 2048每个字节流的容量 */
	private static final int BUFF_SIZE = 1024 * 2;

	/**
	 * @param resIn
	 *            待提取的输入流
	 * @return 输入流中的所有字节
	 * @throws Exception
	 */
	public static final byte[] convertToBytes(InputStream resIn)
			throws Exception {
		ByteArrayOutputStream reqOut = new ByteArrayOutputStream();
		byte[] buf = new byte[BUFF_SIZE];
		int len;
		while (true) {
			// Reads at most 2048 bytes per pass and copies exactly len of them; the loop ends only
			// at -1, and resIn is left open for the caller.
			len = resIn.read(buf, 0, buf.length);
			if (len == -1) {
				break;
			}
			reqOut.write(buf, 0, len);
		}
		byte[] bytes = reqOut.toByteArray();
		reqOut.close();
		return bytes;
	}
	
	 /**
     * 将待提取的字符流写到OutputStream输出流中
     * @param out 
     * @param in 待提取的字节流
     * @throws Exception
     */
    public static final OutputStream writeBytesToStream(OutputStream out,byte[] in) throws Exception{
        int i = 0;
        // Writes full 2048-byte chunks, then the remainder: for 5000 bytes, chunks start at 0 and
        // 2048, then 904 bytes from 4096; an empty array gives one zero-length write.
        while (i + BUFF_SIZE <= in.length) {
            out.write(in, i, BUFF_SIZE);
            i += BUFF_SIZE;
        }
        out.write(in, i, in.length - i);
        out.flush();
        // Closes the passed stream, so the returned stream cannot be written again.
        out.close();
        return out;
    }

}
