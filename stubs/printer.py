#!/usr/bin/env python3
"""Stand-in printer: a plain stand-in for a USB or network label printer, so that com.zebra.Main
and the web driver service have a device to talk to on machines without one. It is started by
hand (see README.md); no test and no CI run starts it.

As a USB printer it makes a pseudo-terminal in raw mode and links its device end at --device
(default /dev/usb/lp0; stubs/bin/udevadm describes that link as a printer). As a network printer
it listens on 127.0.0.1:--port. Every byte it receives is appended to --out; the host queries ~HI
(any case) get one identification line and ~HS three status lines. It runs until stopped, then
removes its link.

    python3 stubs/printer.py [--device PATH | --no-device] [--port N] [--out FILE]
"""
import argparse
import os
import pty
import select
import signal
import socket
import sys
import tty

IDENTIFICATION = b"\x02ZT410-203dpi,V75.20.01Z,8,4096KB\x03\r\n"
STATUS = (b"\x02030,0,0,1245,000,0,0,0,000,0,0,0\x03\r\n"
          b"\x02000,0,0,0,1,2,6,0,00000000,1,000\x03\r\n"
          b"\x021234,0\x03\r\n")


class Printer:
    def __init__(self, out):
        self.out = out
        self.tail = b""

    def receive(self, data):
        """Keeps the data and returns the answers to the queries in it."""
        with open(self.out, "ab") as f:
            f.write(data)
        text = (self.tail + data).upper()
        self.tail = text[-2:]
        answers = []
        for i in range(len(text) - 2):
            if text[i:i + 3] == b"~HI":
                answers.append(IDENTIFICATION)
            elif text[i:i + 3] == b"~HS":
                answers.append(STATUS)
        return b"".join(answers)


def link_device(path):
    """A raw pseudo-terminal whose device end is linked at path; returns its two ends."""
    if os.path.exists(path) and not os.path.islink(path):
        sys.exit(path + " exists and is not a link: not replacing it")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    controller, device = pty.openpty()
    tty.setraw(device)
    if os.path.islink(path):
        os.remove(path)
    os.symlink(os.ttyname(device), path)
    return controller, device


def main():
    parser = argparse.ArgumentParser(description="Stand-in printer")
    parser.add_argument("--device", default="/dev/usb/lp0", help="where to link the USB device end")
    parser.add_argument("--no-device", action="store_true", help="no USB device, only --port")
    parser.add_argument("--port", type=int, help="TCP port on 127.0.0.1 to listen on as a network printer")
    parser.add_argument("--out", default="printer-output.bin", help="file that receives every byte")
    args = parser.parse_args()
    printer = Printer(args.out)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))

    controller = server = None
    if not args.no_device:
        controller, device = link_device(args.device)
        print("USB printer at", args.device, "->", os.ttyname(device), flush=True)
    if args.port:
        server = socket.socket()
        server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        server.bind(("127.0.0.1", args.port))
        server.listen(5)
        print("Network printer at 127.0.0.1:%d" % args.port, flush=True)
    if controller is None and server is None:
        sys.exit("Nothing to stand in for: give --port or leave out --no-device")

    clients = []
    try:
        while True:
            waiting = [s for s in [controller, server] if s is not None] + clients
            for ready in select.select(waiting, [], [])[0]:
                if ready is controller:
                    answer = printer.receive(os.read(controller, 4096))
                    if answer:
                        os.write(controller, answer)
                elif ready is server:
                    clients.append(server.accept()[0])
                else:
                    data = ready.recv(4096)
                    if not data:
                        clients.remove(ready)
                        ready.close()
                        continue
                    answer = printer.receive(data)
                    if answer:
                        ready.sendall(answer)
    except KeyboardInterrupt:
        pass
    finally:
        if controller is not None and os.path.islink(args.device):
            os.remove(args.device)


if __name__ == "__main__":
    main()
