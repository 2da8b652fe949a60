"""Encodes a text in the one form in which the app reads its module texts (app.display.AesHexDecrypter):
AES/CBC, zero padding, under the key and IV that the decrypter itself gives, written as lower-case hex.
Used by make-assets.py and make-packages.py to write the sample content; it encodes only (openssl)."""
import subprocess

KEY = b"YOUR_KEY_16CHARS"
IV = b"YOUR_IV_16_CHARS"


def encode(text):
    data = text.encode("utf-8")
    data += b"\0" * (-len(data) % 16)
    if not data:
        return ""
    return subprocess.run(["openssl", "enc", "-aes-128-cbc", "-nopad", "-K", KEY.hex(), "-iv", IV.hex()],
                          input=data, capture_output=True, check=True).stdout.hex()
