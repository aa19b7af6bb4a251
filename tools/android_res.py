#!/usr/bin/env python3
"""Build helpers for Debian's aapt (v1), which cannot read what aapt2 writes into AARs.

  android_res.py fix AAR_DIR OUT_RES     copy AAR_DIR/res to OUT_RES with the aapt2-only forms rewritten
  android_res.py rclasses R_TXT OUT_DIR AAR_DIR...
                                         one R class per library package, holding only that library's
                                         symbols with the ids of the app's R.txt (fields non-final)
"""
import os, re, shutil, sys

API_MAX = 29  # framework-res.apk from Debian is API 29
ANDROID_UNKNOWN_ATTRS = ("lStar",)
VALUE_ELEMENT = re.compile(r'<(?P<tag>[a-zA-Z-]+)\b[^>]*?\bname="(?P<name>[^"]+)"[^>]*?(/>|>.*?</(?P=tag)>)', re.S)


def qualifier_api(folder):
    m = re.search(r'-v(\d+)$', folder)
    return int(m.group(1)) if m else 0


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def top_level_elements(text):
    """(key, xml) of each direct child of <resources>; key is (type, name)."""
    body = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    m = re.search(r'<resources\b[^>]*>(.*)</resources>', body, re.S)
    if not m:
        return []
    out = []
    for e in VALUE_ELEMENT.finditer(m.group(1)):
        tag = e.group("tag")
        typ = tag
        if tag == "item":
            t = re.search(r'\btype="([^"]+)"', e.group(0))
            typ = t.group(1) if t else "item"
        elif tag in ("string-array", "integer-array"):
            typ = "array"
        out.append(((typ, e.group("name")), e.group(0)))
    return out


def fix_text(text, macros, values_file):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = re.sub(r'<macro\b[^>]*>.*?</macro>', '', text, flags=re.S)
    if values_file:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        text = re.sub(r'<overlayable\b.*?</overlayable>', '', text, flags=re.S)
        for attr in ANDROID_UNKNOWN_ATTRS:
            text = text.replace('<attr name="android:%s"/>' % attr, '<attr name="android_%s" format="float"/>' % attr)
            text = re.sub(r'<item name="android:%s">[^<]*</item>' % attr, '', text)
    else:
        text = text.replace('"@id/', '"@+id/')
    for attr in ANDROID_UNKNOWN_ATTRS:
        text = re.sub(r'\s+android:%s="[^"]*"' % attr, '', text)
    text = re.sub(r'@android:color/system_[a-z_0-9]+', '#FF808080', text)
    return text


def fix(aar_dir, out_res):
    res = os.path.join(aar_dir, "res")
    shutil.rmtree(out_res, ignore_errors=True)
    if not os.path.isdir(res):
        return
    macros = {}
    for folder in os.listdir(res):
        if folder.startswith("values"):
            for fn in os.listdir(os.path.join(res, folder)):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', read(os.path.join(res, folder, fn))):
                    macros[m.group(1)] = m.group(2).strip()
    folders = sorted(os.listdir(res))
    defined = {}  # base folder -> set of keys or file names defined at API <= 29
    for folder in folders:
        base = re.sub(r'-v\d+$', '', folder)
        if qualifier_api(folder) > API_MAX:
            continue
        names = defined.setdefault(base, set())
        for fn in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, fn)
            if folder.startswith("values"):
                names.update(k for k, _ in top_level_elements(read(path)))
            else:
                names.add(fn)
    moved = {}  # base folder -> list of xml elements moved down
    for folder in folders:
        api = qualifier_api(folder)
        base = re.sub(r'-v\d+$', '', folder)
        for fn in os.listdir(os.path.join(res, folder)):
            src = os.path.join(res, folder, fn)
            is_xml = fn.endswith(".xml")
            if api > API_MAX:
                names = defined.setdefault(base, set())
                if folder.startswith("values"):
                    for key, xml in top_level_elements(read(src)):
                        if key not in names:
                            names.add(key)
                            moved.setdefault(base, []).append(fix_text(xml, macros, True))
                elif fn not in names:
                    names.add(fn)
                    dst = os.path.join(out_res, base, fn)
                    write(dst, fix_text(read(src), macros, False)) if is_xml else shutil.copy(src, dst)
                continue
            dst = os.path.join(out_res, folder, fn)
            if is_xml:
                write(dst, fix_text(read(src), macros, folder.startswith("values")))
            else:
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy(src, dst)
    for base, elements in moved.items():
        write(os.path.join(out_res, base, "moved_from_newer_api.xml"),
              '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(elements) + "\n</resources>\n")


def library_symbols(aar_dir):
    """(type, name) pairs that the library declares, from its R.txt or else from its res/."""
    rtxt = os.path.join(aar_dir, "R.txt")
    out = set()
    if os.path.exists(rtxt):
        for line in read(rtxt).splitlines():
            parts = line.split()
            if len(parts) >= 3 and parts[1] != "styleable" or len(parts) >= 3 and parts[0] == "int[]":
                out.add((parts[1], parts[2]))
        return out
    res = os.path.join(aar_dir, "res")
    if not os.path.isdir(res):
        return out
    for folder in os.listdir(res):
        typ = folder.split("-")[0]
        for fn in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, fn)
            if typ == "values":
                text = read(path)
                for (t, name), xml in top_level_elements(text):
                    if t == "declare-styleable":
                        out.add(("styleable", name.replace(".", "_")))
                        for a in re.findall(r'<attr\b[^>]*\bname="([^"]+)"', xml):
                            if not a.startswith("android:"):
                                out.add(("attr", a))
                    elif t not in ("eat-comment", "public", "skip"):
                        out.add((t.replace("string-array", "array"), name.replace(".", "_")))
            else:
                out.add((typ, fn.split(".")[0]))
                if fn.endswith(".xml"):
                    for i in re.findall(r'@\+id/([A-Za-z0-9_]+)', read(path)):
                        out.add(("id", i))
    return out


def rclasses(r_txt, out_dir, aar_dirs):
    app = {}  # (type, name) -> lines
    for line in read(r_txt).splitlines():
        parts = line.split()
        if len(parts) < 4:
            continue
        if parts[1] == "styleable" and parts[0] == "int":
            app[owner].append(line)  # the indices follow their array
            continue
        owner = (parts[1], parts[2])
        app.setdefault(owner, []).append(line)
    packages = {}
    for aar in aar_dirs:
        manifest = os.path.join(aar, "AndroidManifest.xml")
        m = re.search(r'package="([^"]+)"', read(manifest)) if os.path.exists(manifest) else None
        if m:
            packages.setdefault(m.group(1), set()).update(library_symbols(aar))
    for package, symbols in packages.items():
        types = {}
        for key in sorted(symbols):
            for line in app.get(key, []):
                parts = line.split(None, 3)
                types.setdefault(parts[1], []).append(
                    "    public static %s %s = %s;" % (parts[0], parts[2], parts[3].replace("{ ", "{").replace(" }", "}")))
        if not types:
            continue
        body = ["/* Generated by tools/android_res.py: the symbols of one library with the app's ids. */",
                "package %s;" % package, "", "public final class R {"]
        for typ in sorted(types):
            body.append("  public static final class %s {" % typ)
            body.extend(sorted(set(types[typ])))
            body.append("  }")
        body.append("}")
        write(os.path.join(out_dir, package.replace(".", "/"), "R.java"), "\n".join(body) + "\n")


if __name__ == "__main__":
    if sys.argv[1] == "fix":
        fix(sys.argv[2], sys.argv[3])
    elif sys.argv[1] == "rclasses":
        rclasses(sys.argv[2], sys.argv[3], sys.argv[4:])
