# Video server stand-in: makes the placeholder files it serves (needs cwebp, Debian package webp).
# DoneVideo/<i>.mp4: ftyp + moov/mvhd whose duration is total_length * 10 ms, total_length = 1000 + 100 * i;
# images/<i>.png: a solid colour; doneimg.zip: doneimg/TH<i>.webp, a solid colour.
import os, struct, subprocess, tempfile, zipfile, zlib

here = os.path.dirname(os.path.abspath(__file__))


def box(kind, payload):
    return struct.pack('>I', 8 + len(payload)) + kind + payload


def mp4(duration_ms):
    ftyp = box(b'ftyp', b'isom' + struct.pack('>I', 512) + b'isommp41')
    mvhd = box(b'mvhd', struct.pack('>I', 0) + struct.pack('>IIII', 0, 0, 1000, duration_ms)
               + struct.pack('>IH', 0x00010000, 0x0100) + bytes(10)
               + struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
               + bytes(24) + struct.pack('>I', 2))
    return ftyp + box(b'moov', mvhd)


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\0' + bytes(rgb) * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def colour(i):
    return (40 + 15 * i, 120, 220 - 12 * i)


os.makedirs(os.path.join(here, 'DoneVideo'), exist_ok=True)
os.makedirs(os.path.join(here, 'images'), exist_ok=True)
with tempfile.TemporaryDirectory() as tmp, \
        zipfile.ZipFile(os.path.join(here, 'doneimg.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
    for i in range(1, 13):
        with open(os.path.join(here, 'DoneVideo', '%d.mp4' % i), 'wb') as f:
            f.write(mp4((1000 + 100 * i) * 10))
        with open(os.path.join(here, 'images', '%d.png' % i), 'wb') as f:
            f.write(png(64, 36, colour(i)))
        source = os.path.join(tmp, '%d.png' % i)
        with open(source, 'wb') as f:
            f.write(png(64, 36, colour(i)[::-1]))
        target = os.path.join(tmp, 'TH%d.webp' % i)
        subprocess.run(['cwebp', '-quiet', '-lossless', source, '-o', target], check=True)
        z.write(target, 'doneimg/TH%d.webp' % i)
