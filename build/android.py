#!/usr/bin/env python3
"""Android build step that Maven has no plugin for (run by exec-maven-plugin in generate-sources).

Unpacks each AAR that target/aar holds: classes.jar and libs/*.jar into target/classes (so they are on
every class path), res/ rewritten for Debian's aapt v1. One aapt call links the app's res with every
library's res against framework-res.apk, writing the app's R (final ints) and the resource apk. Each
library gets an R with the fields its R.txt names, valued from the app's R. Robolectric reads
com/android/tools/test_config.properties from the test class path.
"""
import os, re, shutil, subprocess, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aar")
WORK = os.path.join(TARGET, "aar-unpacked")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.ValteRix.bluetoothdevicemanager"


def unpack_jar(data):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if name.endswith(".class") and not name.endswith("module-info.class"):
                jar.extract(name, CLASSES)


def rewrite_res(src, dst):
    for root, _, files in os.walk(src):
        rel = os.path.relpath(root, src)
        os.makedirs(os.path.join(dst, rel), exist_ok=True)
        for f in files:
            path = os.path.join(root, f)
            out = os.path.join(dst, rel, f)
            if not f.endswith(".xml"):
                shutil.copyfile(path, out)
                continue
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            if rel.split(os.sep)[0].startswith("values"):
                text = re.sub(r"<id name=", '<item type="id" name=', text)
                text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                              lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
            else:
                text = text.replace('"@id/', '"@+id/')
            with open(out, "w", encoding="utf-8") as fh:
                fh.write(text)


def parse_r(path):
    """type -> name -> value text, from aapt's R.java."""
    fields = {}
    current = None
    with open(path, encoding="utf-8") as fh:
        text = fh.read()
    for m in re.finditer(r"public static final class (\w+) \{|public static final int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", text):
        if m.group(1):
            current = fields.setdefault(m.group(1), {})
        else:
            current[m.group(3)] = ("int[]" if m.group(2) else "int", " ".join(m.group(4).split()))
    return fields


def write_library_r(package, r_txt, app_fields):
    by_type = {}
    with open(r_txt, encoding="utf-8") as fh:
        for line in fh:
            parts = line.split(None, 3)
            if len(parts) >= 3 and parts[2] in app_fields.get(parts[1], {}):
                by_type.setdefault(parts[1], []).append(parts[2])
    if not by_type:
        return
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype, names in sorted(by_type.items()):
        lines.append("    public static final class %s {" % rtype)
        for name in names:
            kind, value = app_fields[rtype][name]
            lines.append("        public static final %s %s = %s;" % (kind, name, value))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(GEN, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as fh:
        fh.write("\n".join(lines) + "\n")


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    os.makedirs(CLASSES, exist_ok=True)
    libraries = []
    for aar in sorted(os.listdir(AARS)):
        name = aar[:-4]
        dst = os.path.join(WORK, name)
        with zipfile.ZipFile(os.path.join(AARS, aar)) as z:
            z.extractall(dst)
        for root, _, files in os.walk(dst):
            for f in files:
                if f.endswith(".jar"):
                    unpack_jar(os.path.join(root, f))
        package = re.search(r'package="([^"]+)"', open(os.path.join(dst, "AndroidManifest.xml")).read()).group(1)
        res = os.path.join(dst, "res")
        if os.path.isdir(res) and os.listdir(res):
            rewrite_res(res, os.path.join(dst, "res-aapt"))
        libraries.append((package, dst))

    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "--min-sdk-version", "21", "--target-sdk-version", "34", "-M", MANIFEST,
               "-S", os.path.join(BASE, "src", "main", "res")]
    for _, dst in libraries:
        if os.path.isdir(os.path.join(dst, "res-aapt")):
            command += ["-S", os.path.join(dst, "res-aapt")]
    command += ["-I", FRAMEWORK, "-J", GEN, "-F", APK]
    subprocess.run(command, check=True)

    app_fields = parse_r(os.path.join(GEN, *APP_PACKAGE.split("."), "R.java"))
    for package, dst in libraries:
        r_txt = os.path.join(dst, "R.txt")
        own = os.path.join(BASE, "src", "main", "java", *package.split("."), "R.java")
        if package != APP_PACKAGE and os.path.isfile(r_txt) and not os.path.isfile(own):
            write_library_r(package, r_txt, app_fields)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                 % (MANIFEST, APK, APP_PACKAGE))


if __name__ == "__main__":
    main()
