# Stops a DataX task (StopTaskHandler.doStopTask): SIGKILLs the process whose command line holds the
# token -Ddatax.process.name=<$1> exactly; exits 0 when it was killed or no such process is left
# (a task stopped twice: nothing left to stop).
[ -n "$1" ] || { echo "usage: stopTask.sh <process name>" >&2; exit 2; }
pids=$(ps -ww -eo pid=,args= | awk -v t="-Ddatax.process.name=$1" '{ for (i = 2; i <= NF; i++) if ($i == t) { print $1; break } }')
[ -n "$pids" ] || { echo "no process with -Ddatax.process.name=$1" >&2; exit 0; }
echo "kill -9 $pids"
kill -9 $pids
