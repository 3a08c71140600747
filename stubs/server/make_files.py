# Writes the placeholder wallpaper files under files/ (run once; the output is committed).
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files")
W, H = 90, 160


def png(rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = (b"\0" + bytes(rgb) * W) * H
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", W, H, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def lzw(pixels, min_size=2):
    # Plain GIF LZW: codes packed little-endian, table reset when it reaches 4096 entries.
    clear, end = 1 << min_size, (1 << min_size) + 1
    table = {bytes([i]): i for i in range(clear)}
    size, nxt, out, acc, nbits = min_size + 1, end + 1, bytearray(), 0, 0

    def emit(code):
        nonlocal acc, nbits
        acc |= code << nbits
        nbits += size
        while nbits >= 8:
            out.append(acc & 0xFF)
            acc >>= 8
            nbits -= 8
    emit(clear)
    cur = b""
    for p in pixels:
        seq = cur + bytes([p])
        if seq in table:
            cur = seq
            continue
        emit(table[cur])
        if nxt < 4096:
            table[seq] = nxt
            nxt += 1
            if nxt > (1 << size) and size < 12:
                size += 1
        else:
            emit(clear)
            table = {bytes([i]): i for i in range(clear)}
            size, nxt = min_size + 1, end + 1
        cur = bytes([p])
    emit(table[cur])
    emit(end)
    if nbits:
        out.append(acc & 0xFF)
    return bytes(out)


def gif(colours):
    # GIF89a, global palette of 4 colours, looping, one solid frame per palette entry.
    palette = b"".join(bytes(c) for c in (colours + [(0, 0, 0)] * 4)[:4])
    data = b"GIF89a" + struct.pack("<HHBBB", W, H, 0xF1, 0, 0) + palette
    data += b"\x21\xFF\x0BNETSCAPE2.0\x03\x01\x00\x00\x00"
    for i in range(len(colours)):
        data += b"\x21\xF9\x04\x04" + struct.pack("<H", 50) + b"\x00\x00"
        data += b"\x2C" + struct.pack("<HHHHB", 0, 0, W, H, 0) + b"\x02"
        body = lzw([i] * (W * H))
        for k in range(0, len(body), 255):
            data += bytes([len(body[k:k + 255])]) + body[k:k + 255]
        data += b"\x00"
    return data + b"\x3B"


FILES = {
    "red.png": png((200, 40, 40)),
    "green.png": png((40, 160, 70)),
    "blue.png": png((40, 80, 200)),
    "purple.png": png((120, 50, 160)),
    "orange.png": png((230, 130, 30)),
    "anim.gif": gif([(200, 40, 40), (40, 160, 70), (40, 80, 200)]),
    # Nothing here encodes or decodes a real video (Robolectric's media retriever gives no frame),
    # so the video is its first frame alone: a PNG, which the app's image load shows like a
    # video's frame. The name and the video type stay.
    "clip.mp4": png((30, 150, 150)),
}

if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    for name, data in FILES.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
        print(name, len(data))
