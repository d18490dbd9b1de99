#!/usr/bin/env python3
# Stand-in for DataX's launcher bin/datax.py: runs the engine (com.alibaba.datax.core.Engine) from
# <datax home>/lib with the JVM options of -j and the -D properties of -p on one job file, and exits
# with the engine's exit code. The callers quote -j/-p literally ("..."): the quotes are stripped.
import os
import subprocess
import sys

USAGE = 'usage: datax.py [-j "<jvm options>"] [-p "<-Dkey=value ...>"] <job.json>'


def main(argv):
    home = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    opts = {"-j": "-Xms1g -Xmx1g", "-p": ""}
    job = None
    i = 0
    while i < len(argv):
        arg = {"--jvm": "-j", "--params": "-p"}.get(argv[i], argv[i])
        if arg in opts and i + 1 < len(argv):
            opts[arg] = argv[i + 1]
            i += 2
        elif job is None and not arg.startswith("-"):
            job = arg
            i += 1
        else:
            job = None
            break
    if job is None:
        sys.stderr.write(USAGE + "\n")
        return 1

    def split(value):
        return value.strip().strip("\"'").split()

    java_home = os.environ.get("JAVA_HOME")
    java = os.path.join(java_home, "bin", "java") if java_home else "java"
    command = ([java, "-server"] + split(opts["-j"]) + split(opts["-p"])
               + ["-Ddatax.home=" + home, "-classpath", os.path.join(home, "lib", "*"),
                  "com.alibaba.datax.core.Engine", "-mode", "standalone", "-jobid", "-1", "-job", job])
    print("DataX stand-in launcher: " + " ".join(command))
    sys.stdout.flush()
    if os.name == "posix":
        # the engine takes this process's place: one process to stop, and its exit code is ours
        os.execvp(java, command)
    code = subprocess.call(command)
    return 128 - code if code < 0 else code


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
